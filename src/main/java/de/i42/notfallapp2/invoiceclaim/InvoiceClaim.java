/*
 * Mutable invoice claim record; created and date may be null, and status defaults to 0.
 */
package de.i42.notfallapp2.invoiceclaim;

public class InvoiceClaim {

    public String id;
    public String description;
    public String timeZone;
    public String insurantId;
    public Long date;
    public int status;
    public Long created;

    public InvoiceClaim() { }

}
