/*
 * One blood pressure reading. Until the fields are assigned they keep their defaults: unit "n/a",
 * date "-", zeros and userId 0xFF.
 */
package de.i42.medisana.lsbpm;

public class BloodPressureData {
    public String unit = "n/a";
    public float sys = 0.0f;
    public float dia = 0.0f;
    public float map = 0.0f;
    public String date = "-";
    public float pulse = 0.0f;
    public byte userId = (byte) 0xFF;
}
