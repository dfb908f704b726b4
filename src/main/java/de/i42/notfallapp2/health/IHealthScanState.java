/*
 * States of the iHealth device scan, as posted through IHealthManager.
 */
package de.i42.notfallapp2.health;

public enum IHealthScanState {
    Ready, Off, Scanning, ScanCompleted, Unknown, Unsupported
}
