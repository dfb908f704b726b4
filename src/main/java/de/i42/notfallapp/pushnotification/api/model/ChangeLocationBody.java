/*
 * Pairs a current country with a device id; both values are set only through the constructor.
 */
package de.i42.notfallapp.pushnotification.api.model;

public class ChangeLocationBody {

    private String currentCountry;
    private String deviceId;



    public ChangeLocationBody(String currentCountry, String deviceId) {
        this.currentCountry = currentCountry;
        this.deviceId = deviceId;
    }
}
