package de.i42.notfallapp2.location.model;

/**
 * Kinds of markers on the position map.
 */
public enum MarkerType {
    CURRENT_LOCATION,
    NOTE,
    SUPPLIER;

    /**
     * Takes the name as JSON text, so surrounding quotes are dropped; an unknown name throws
     * IllegalArgumentException.
     */
    public static MarkerType getMarkerType(String value) {
        return valueOf(value.replace("\"", "").trim().toUpperCase());
    }
}
