package de.i42.notfallapp2.core.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Algorithm {

    /**
     * Gets the given string in md5 form.
     * @param text Text to convert in md5.
     * @return String of the text in md5
     */
    public static String getMd5(final String text) {
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] digest = md.digest(text.getBytes());
            // Signum 1 reads the digest as unsigned; %032X zero-pads to 32 uppercase hex digits,
            // so a digest whose first byte is 0x00 keeps its leading zeros.
            return String.format("%032X", new BigInteger(1, digest));
        }
        catch (final NoSuchAlgorithmException e) {
            // Callers get an empty string rather than an exception when MD5 is not available.
            return "";
        }
    }

}
