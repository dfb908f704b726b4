/*
 * Maps the backend's numeric claim status to a string resource for its label and a drawable
 * resource for its icon. getInvoiceClaimStatus turns a stored number back into a constant, and
 * DocumentWithCategoryAndPhotos uses STATUS_0's number when a document is submitted.
 */
package de.i42.notfallapp2.documents.model;

import de.i42.notfallapp2.R;

public enum InvoiceClaimStatus {
    STATUS_0(0, R.string.invoice_claim_status_0, R.drawable.ic_claim_status_incoming),
    STATUS_10(10, R.string.invoice_claim_status_10, R.drawable.ic_claim_status_inprogress),
    STATUS_20(20, R.string.invoice_claim_status_20, R.drawable.ic_claim_status_pending_vp),
    STATUS_30(30, R.string.invoice_claim_status_30, R.drawable.ic_claim_status_pending_kh),
    STATUS_40(40, R.string.invoice_claim_status_40, R.drawable.ic_claim_status_inpayment),
    STATUS_50(50, R.string.invoice_claim_status_50, R.drawable.ic_claim_status_closed),
    STATUS_100(100, R.string.invoice_claim_status_100, R.drawable.ic_claim_status_cancel),
    /**
     * Negative backend numbers are valid statuses too, each with its own label and icon.
     */
    STATUS_m_10(-10, R.string.invoice_claim_status_m_10, R.drawable.ic_claim_status_payback),
    STATUS_m_20(-20, R.string.invoice_claim_status_m_20, R.drawable.ic_claim_status_toomuchpayed);

    /**
     * Backend status number
     */
    private final Integer statusNumber;
    /**
     * Description
     */
    private final int statusName;
    /**
     * Icon
     */
    private final int icon;

    InvoiceClaimStatus(Integer statusNumber, int statusName, int icon) {
        this.statusNumber = statusNumber;
        this.statusName = statusName;
        this.icon = icon;
    }

    /**
     * Compares by value because each int literal unboxes the Integer; for example 30 returns
     * STATUS_30, while a number with no constant, such as 15, returns null.
     */
    public static InvoiceClaimStatus getInvoiceClaimStatus(Integer statusNumber) {
        if (statusNumber == 0) return STATUS_0;
        else if (statusNumber == 10) return STATUS_10;
        else if (statusNumber == 20) return STATUS_20;
        else if (statusNumber == 30) return STATUS_30;
        else if (statusNumber == 40) return STATUS_40;
        else if (statusNumber == 50) return STATUS_50;
        else if (statusNumber == 100) return STATUS_100;
        else if (statusNumber == -10) return STATUS_m_10;
        else if (statusNumber == -20) return STATUS_m_20;
        else return null;
    }

    public Integer getStatusNumber() {
        return statusNumber;
    }

    /**
     * Returns the string resource id, not text; pass it to getString to display it.
     */
    public Integer getStatusName() {
        return statusName;
    }

    public int getIcon() {
        return icon;
    }
}
