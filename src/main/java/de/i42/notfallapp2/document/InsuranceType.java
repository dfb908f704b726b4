/*
 * Plain holder for one entry of the insurance type list, with an id and a display name that are
 * each read and written through a getter and setter.
 */
package de.i42.notfallapp2.document;

/**
 * An insurance type of the type list.
 */
public class InsuranceType {

    private String id;
    private String name;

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
}
