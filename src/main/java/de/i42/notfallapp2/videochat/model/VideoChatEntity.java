/*
 * Plain mutable record of four strings: an insurance id, a hash, a time stamp and a state, set
 * through the constructor or the setters and read through the getters. Nothing is parsed or
 * checked, so the state and time stamp stay raw text, unlike the int state and Date in
 * VideoChatAppointment.
 */
package de.i42.notfallapp2.videochat.model;

public class VideoChatEntity {
    
    String insuranceID;
    String hash;
    String timeStamp;
    String state;

    public VideoChatEntity(String insuranceID, String hash, String timeStamp, String state) {
        this.insuranceID = insuranceID;
        this.hash = hash;
        this.timeStamp = timeStamp;
        this.state = state; 
    }

    public String getInsuranceID() {
        return insuranceID;
    }

    public String getHash() {
        return hash;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getState() {
        return state;
    }

    public void setInsuranceID(String insuranceID) {
        this.insuranceID = insuranceID;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setState(String state) {
        this.state = state;
    }
}
