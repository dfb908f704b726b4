/*
 * Pairs an answer label with its weight; the no-argument constructor uses weight -1.
 */
package de.i42.notfallapp2.symptomcheck.model;

public class Option {
    public String value;
    public int weight;

    public Option() {
        value = "";
        weight = -1;
    }

    public Option(String option, int optionWeight) {
        value = option;
        weight = optionWeight;
    }
}
