/*
 * Mutable holder for one date string and its array of time slots; requestDateTimeList delivers an
 * array of these per request.
 */
package de.i42.notfallapp2.videochat.model;

public class AppointmentDateTime {

    String date;
    AppointmentTime[] times;

    public String getDate() {
        return date;
    }

    public  AppointmentTime[]getTimes(){
        return times;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public  void setTimes(AppointmentTime[] time){
        this.times = time;
    }

}
