/*
 * Gson target for one section of the consulting JSON: the name of its title string resource and
 * its list of item entries, both read by DefaultConsultantSection.
 */
package de.i42.notfallapp2.consulting.model;

import java.util.List;

public class ConsultantSectionResource {
    private String titleResourceName;

    private List<ConsultantItemResource> items;

    public String getTitleResourceName() {
        return titleResourceName;
    }

    public void setTitleResourceName(String titleResourceName) {
        this.titleResourceName = titleResourceName;
    }

    public List<ConsultantItemResource> getItems() {
        return items;
    }

    public void setItems(List<ConsultantItemResource> items) {
        this.items = items;
    }
}
