/*
 * Maps each stored position to a Device entry with latitude, longitude and timestamp, keeping the
 * list order.
 */
package de.i42.notfallapp2.location.api;

import de.i42.notfallapp2.core.api.type.Device;
import de.i42.notfallapp2.location.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns stored locations into the device entries of a ping, one per location.
 */
public class LocationAdapter {
    private final List<Location> locations;

    public LocationAdapter(List<Location> locations) {
        this.locations = locations;
    }

    public List<Device> getDevices() {
        // Each call builds a new list, and an empty location list gives an empty device list.
        // Timestamps pass on unchanged, in seconds.
        List<Device> devices = new ArrayList<>();
        for (Location location : locations) {
            devices.add(new Device(location.getLatitude(), location.getLongitude(), location.getTimestamp()));
        }
        return devices;
    }
}
