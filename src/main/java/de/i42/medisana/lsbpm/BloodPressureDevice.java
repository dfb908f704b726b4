package de.i42.medisana.lsbpm;

/**
 * Class BloodPressureDevice is the java interface to the native blood pressure implementation.
 * <p>
 * This is a JNI class which holds the native implementations for communicating with
 * the medisana LSBPM blood pressure device using the libmedisana library.
 */
public class BloodPressureDevice {

    static {
        // This is the same library as ScaleDevice uses. The JVM loads a library only once per
        // class loader, so repeating the call here is harmless.
        System.loadLibrary("medisana");
    }

    /**
     * extract
     * <p>
     * tries to parse BloodPressureData from a characteristic reading
     *
     * @param characteristic a characteristic reading
     * @param size           of the characteristic
     * @return BloodPressureData
     */
    public native BloodPressureData extract(byte[] characteristic, int size) throws IllegalArgumentException;
}
