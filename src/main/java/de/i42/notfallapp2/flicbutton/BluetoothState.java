/*
 * Three-way device Bluetooth status, mapped to FlicBluetoothState by FlicBluetoothManager.
 */
package de.i42.notfallapp2.flicbutton;

public enum BluetoothState {
    ON,
    OFF,
    NOT_SUPPORTED
}
