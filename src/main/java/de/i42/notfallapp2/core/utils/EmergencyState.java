package de.i42.notfallapp2.core.utils;

/**
 * Emergency states stored as int (Config.setEmergencyState). 0, the stored default, means none.
 */
public enum EmergencyState {
    CALL_A_DOCTOR(1);

    private final int value;

    EmergencyState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
