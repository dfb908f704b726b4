/*
 * Holds an appointment's integer state, its time as a Date and an optional waiting room URL, all
 * built from server values. The state is compared by exact value against the nested State codes,
 * not as a bit mask, so a combined value such as 6 matches none of the is-checks.
 */
package de.i42.notfallapp2.videochat.model;

import java.util.Date;

public class VideoChatAppointment{

    /**
     * Codes for the exact-match checks below; the nonzero ones equal the matching AppointmentState
     * flags.
     */
    public enum State {
        NOT_A_STATE(0),
        PENDING(1),
        CONFIRMED(2),
        MEETING_DONE (16),
        CANCELED(32);

        private final int value;

        State(final int value){
            this.value = value;
        }
        
        public int get(){
            return this.value;
        }
    }
    
    Date date = null;
    int state = 0;
    
    /**
     * stringTimeStamp is read as seconds and scaled to milliseconds, e.g. "90" gives 90000 ms
     * after the epoch; a null or non-numeric string leaves date null.
     */
    public VideoChatAppointment(int resultState, String stringTimeStamp) {
        this.state = resultState;
        try {
            // The timestamp is given in unix seconds
            long unixSeconds = Long.valueOf(stringTimeStamp);
            date = new Date(unixSeconds * 1000L);
        } catch (NumberFormatException numberFormatException){
            date = null;
        }
    }

    public VideoChatAppointment(int resultState, String stringTimeStamp, String waitingRoomUrl) {
        this(resultState, stringTimeStamp);
        setWaitingRoomUrl(waitingRoomUrl);
    }

    /**
     * True for any state other than 0, negative values included.
     */
    public boolean hasSate() {
        return this.state != State.NOT_A_STATE.get();
    }

    public boolean isPending(){
        return this.state == State.PENDING.get();
    }
    
    public boolean isConfirmed(){
        return this.state == State.CONFIRMED.get();
    }
    
    public boolean isDone(){
        return this.state == State.MEETING_DONE.get();
    }
    
    public boolean isCaneled(){
        return this.state == State.CANCELED.get();
    }

    public int getState() {
        return state;
    }

    String WaitingRoomUrl;

    public String getWaitingRoomUrl() {
        // Never returns null; an unset URL reads as an empty string.
        return WaitingRoomUrl == null? "" : WaitingRoomUrl;
    }

    public void setWaitingRoomUrl(String waitingRoomUrl) {
        WaitingRoomUrl = waitingRoomUrl;
    }

    String socketServerUrl;
    String urlString;
    String returnUrlString;
    String question;
    String cbd;
    String cbt;
}
