/*
 * A supplier category with its numeric id and display name, as read from JSON.
 */
package de.i42.notfallapp2.supplier;

public class SupplierKind {

    public int id;
    public String name;
}
