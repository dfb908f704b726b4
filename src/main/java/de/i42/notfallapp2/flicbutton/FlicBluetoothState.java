package de.i42.notfallapp2.flicbutton;

/**
 * UI-facing connection state, published through the LiveData in FlicBluetoothManager.
 */
public enum  FlicBluetoothState {
    Connected,
    Ready, // Bluetooth is Ready on the user's Device => go to Scan function now
    Off,
    Scanning,
    ScanCompleted,
    Unknown,
    Resetting,
    Unauthorized,
    Unsupported,
}
