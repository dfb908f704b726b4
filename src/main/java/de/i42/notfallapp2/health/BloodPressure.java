/*
 * Plain reading record: sys, dia and heartRate held as strings, plus a time, type and upload flag.
 */
package de.i42.notfallapp2.health;

public class BloodPressure {
    public int id;
    /**
     * The chart view parses sys and dia with Float.parseFloat, so they must hold numeric text.
     */
    public String sys;
    public String dia;
    public String heartRate;
    public String time;
    public String type;

    Boolean isUploaded = false;
}
