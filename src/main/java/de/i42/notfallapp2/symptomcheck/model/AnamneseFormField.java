/*
 * One question's text, grouping headline, answer options and the weight of the option chosen.
 */
package de.i42.notfallapp2.symptomcheck.model;

import java.util.List;

public class AnamneseFormField {
    public Long id;
    public String text;
    public int order;
    public int required;
    public String headline;
    public List<Option> options;
    public String type;
    public int selectedOptionWeight;
}
