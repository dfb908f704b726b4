/*
 * Holds one module's countries, medicine value and pushit value, and Module builds it from a
 * ModuleDescription. All four constructors funnel into setup. The List forms copy into a new
 * array, and the forms without medicine fix it at 0.
 */
package de.i42.notfallapp.pushnotification.config;

import java.util.List;

public class Settings {

    String countries[];
    int medicine;
    int pushit;

    public Settings(String[] countries, int medicine, int pushit) {
        setup(countries, medicine, pushit);
    }

    /**
     * Copies the list into a fresh array, so later changes to the list do not reach this object; a
     * null list throws.
     */
    public Settings(List<String> countries, int medicine, int pushit) {
        setup(countries.toArray(new String[countries.size()]), medicine, pushit);
    }

    /**
     * Omitting medicine sets it to 0, for example Settings(arr, 1) gives medicine 0 and pushit 1.
     */
    public Settings(String[] countries, int pushit) {
        setup(countries, 0, pushit);
    }

    public Settings(List<String> countries, int pushit) {
        setup(countries.toArray(new String[countries.size()]), 0, pushit);
    }

    /**
     * The array forms keep the caller's array reference rather than a copy.
     */
    private void setup(String[] countries, int medicine , int pushit) {
        this.countries = countries;
        this.medicine = medicine;
        this.pushit = pushit;
    }

    public String[] getCountries() {
        return countries;
    }

    public void setCountries(String[] countries) {
        this.countries = countries;
    }

    public int isMedicineOnly() {
        return medicine;
    }

    public void setMedicine(int medicine) {
        this.medicine = medicine;
    }

    public int isPushit() {
        return pushit;
    }

    public void setPushit(int pushit) {
        this.pushit = pushit;
    }
}
