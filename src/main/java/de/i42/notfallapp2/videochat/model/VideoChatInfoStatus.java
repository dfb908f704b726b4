package de.i42.notfallapp2.videochat.model;

/**
 * Appointment states as the video chat backend names them in the "status" of a status reply. The
 * value is also what is stored as the appointment state string.
 */
public enum VideoChatInfoStatus {
    STATE_NOT_A_STATE("not_a_state"),
    STATE_PENDING("pending"),
    STATE_CONFIRMED("confirmed"),
    STATE_MEETING_DONE("meeting_done"),
    STATE_CANCELED("canceled");

    private final String stateValue;

    VideoChatInfoStatus(String value) {
        stateValue = value;
    }

    public String getStateValue() {
        return stateValue;
    }
}
