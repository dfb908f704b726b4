/*
 * Appointment states as power-of-two flags plus -1 for unregistered; order matters because
 * getAppointmentStateFromEnum scans them from the last.
 */
package de.i42.notfallapp2.videochat.model;

public enum  AppointmentState {

    STATE_NOT_REGISTERED(-1),
    STATE_PENDING(1),
    STATE_CONFIRMED(2),
    STATE_CLIENT_ON_SITE(4),
    STATE_DOC_CONFIRMED(8),
    STATE_MEETING_DONE(16),
    STATE_CANCELED(32);

    private int intValue;
    AppointmentState(int value){
        intValue = value;
    }

    public int getStateValue(){
        return intValue;
    }

}
