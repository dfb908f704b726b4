/*
 * Describes one module by its name, its list of countries and two int-valued flags.
 */
package de.i42.notfallapp.pushnotification.config;

public interface ModuleDescription {
    String getModuleName();

    String[] getCountries();

    int isMedicineOnly();
    int pushit();
}
