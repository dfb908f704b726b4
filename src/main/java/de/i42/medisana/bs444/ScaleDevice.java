package de.i42.medisana.bs444;

/**
 * Class ScaleDevice is the java interface to the native scale implementation.
 *
 * This is a JNI class which holds the native implementations for communicating with
 * the medisana BS444 scale using the libmedisana library.
 */

public class ScaleDevice {

    static {
        // Loads the native library once, when the class is first initialized. If the library is
        // absent, UnsatisfiedLinkError is thrown.
        System.loadLibrary("medisana");
    }

    /**
     * Returns a CMD sequence which needs to be written to the device's BT characteristic.
     *
     * @return byte array
     */
    public native byte[] getCMDBytes();

    /**
     * extract
     *
     * tries to parse ScaleData from a characteristic reading
     *
     * @param characteristic a characteristic reading
     * @param size of the characteristic
     *
     * @return ScaleData
     */
    public native ScaleData extract(byte[] characteristic,  int size) throws IllegalArgumentException;
}
