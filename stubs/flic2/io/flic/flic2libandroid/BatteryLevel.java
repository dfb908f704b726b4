// Stand-in for the outside library Flic 2 (io.flic.flic2libandroid), written from the app's calls.
package io.flic.flic2libandroid;

/** A battery reading of a button. */
public class BatteryLevel {
    private final float voltage;

    BatteryLevel(float voltage) {
        this.voltage = voltage;
    }

    public float getVoltage() {
        return voltage;
    }
}
