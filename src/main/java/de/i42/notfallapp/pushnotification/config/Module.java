/*
 * Turns module descriptions into the per-module payload: each ModuleDescription becomes a name
 * plus a Settings object holding its countries, medicine value and pushit value.
 */
package de.i42.notfallapp.pushnotification.config;

import java.util.List;

public class Module {

    String name;
    Settings settings;

    public Module(String name, Settings settings) {
        setup(name, settings);
    }

    private void setup(String name, Settings settings) {
        this.name = name;
        this.settings = settings;
    }

    /**
     * Keeps input order, so entry i of the list becomes element i of the array. An empty list
     * yields an empty array, and a null list throws on size().
     */
    public static Module[] getModulesFormDataSources(List<ModuleDescription> modulesDescription) {
        Module modules[] = new Module[modulesDescription.size()];
        for (int i = 0; i < modulesDescription.size(); i++) {
            ModuleDescription modulesDescription1 = modulesDescription.get(i);
            Settings settings = new Settings(modulesDescription1.getCountries(), modulesDescription1.isMedicineOnly(), modulesDescription1.pushit());
            modules[i] = new Module(modulesDescription1.getModuleName(), settings);

        }
        return modules;
    }
}
