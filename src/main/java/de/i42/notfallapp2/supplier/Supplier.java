/*
 * One supplier entry as filled by SupplierListResponse; any field stays null when its JSON key is
 * missing, and only distance is numeric while the coordinates stay strings.
 */
package de.i42.notfallapp2.supplier;

public class Supplier {

    public String id;
    public Double distance;
    public String name_1;
    public String name_2;
    public String kind;
    public String address_1;
    public String address_2;
    public String address_3;
    public String address_4;
    public String website;
    public String phone;
    public String language_1;
    public String language_2;
    public String language_3;
    public String language_4;
    public String latitude;
    public String longitude;
}
