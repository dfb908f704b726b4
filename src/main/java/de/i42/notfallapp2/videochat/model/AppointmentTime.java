/*
 * Mutable holder for one time slot's start and end, each kept as UTC text and as time-zone text.
 * The fields are public and start as empty strings, so an unset value reads as "" rather than
 * null. The setters and getters only copy the strings and never parse or check them.
 */
package de.i42.notfallapp2.videochat.model;

public class AppointmentTime {

    public String utcStartDateTime = "";

    public String utcEndDateTime = "";
    
    public String timeZoneStartDateTime = "";
    
    public String timeZoneEndDateTime = "";

    public void setUtcStartDateTime(String utcStartDateTime) {
        this.utcStartDateTime = utcStartDateTime;
    }

    public void setTimeZoneEndDateTime(String timeZoneEndDateTime) {
        this.timeZoneEndDateTime = timeZoneEndDateTime;
    }

    public void setTimeZoneStartDateTime(String timeZoneStartDateTime) {
        this.timeZoneStartDateTime = timeZoneStartDateTime;
    }

    public void setUtcEndDateTime(String utcEndDateTime) {
        this.utcEndDateTime = utcEndDateTime;
    }

    public String getUtcStartDateTime() {
        return utcStartDateTime;
    }

    public String getUtcEndDateTime() {
        return utcEndDateTime;
    }

    public String getTimeZoneStartDateTime() {
        return timeZoneStartDateTime;
    }

    public String getTimeZoneEndDateTime() {
        return timeZoneEndDateTime;
    }
}
