package de.i42.notfallapp2.insurancecard;

import java.util.Objects;

/**
 * An insured person of the account. Insurants are equal when their ids are equal, so the invoice
 * search can match claims by insurant id.
 */
public class Insurant {

    public String id;
    public String name;

    /**
     * Whether the invoice claim search shows the claims of this insurant.
     */
    private boolean isShowingInInvoiceSearch = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsShowingInInvoiceSearch() {
        return isShowingInInvoiceSearch;
    }

    public void setIsShowingInInvoiceSearch(boolean isShowingInInvoiceSearch) {
        this.isShowingInInvoiceSearch = isShowingInInvoiceSearch;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Insurant)) return false;
        return Objects.equals(id, ((Insurant) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
