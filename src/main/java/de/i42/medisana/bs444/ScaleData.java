package de.i42.medisana.bs444;

/**
 * This class represents a data object you retrieve after a successful measurement from your scale.
 */


public class ScaleData {

    /**
     * Holds the measured weight.
     */
    public float weight;

    /**
     * The weight stays 0.0 until it is filled in.
     */
    public ScaleData(){
        weight = 0.0f;
    }
}
