/*
 * Plain data holder for one invoice claim, filled by the details response parser.
 */
package de.i42.notfallapp2.invoiceclaim.details;

import java.util.List;

public class InvoiceClaimDetails {
    public String benefitCurrency;
    public String invoiceCurrency;
    public String excessCurrency;
    /**
     * The amounts and the date are boxed so they can stay null when the response has no usable
     * number.
     */
    public Double excess;
    public Double benefit;
    public Double invoice;
    public Long invoiceDate;
    public String info;
    public String timeZone;
    public List<String> invoicesList;
}
