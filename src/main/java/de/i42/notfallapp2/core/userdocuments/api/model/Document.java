/*
 * Holds the id and name of one server-listed document in public mutable fields.
 */
package de.i42.notfallapp2.core.userdocuments.api.model;

public class Document {
    public int serverId;
    public String name;
}
