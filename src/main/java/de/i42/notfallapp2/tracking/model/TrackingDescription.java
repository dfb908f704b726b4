/*
 * An immutable value holding one selectable interval choice: the title and subtitle to show and
 * the interval it stands for, all fixed at construction.
 */
package de.i42.notfallapp2.tracking.model;

public class TrackingDescription {

    private String title;
    private String subtitle;
    private int timeInterval;

    public TrackingDescription(String title, String subtitle, int timeInterval){
            this.title = title;
            this.subtitle = subtitle;
            this.timeInterval = timeInterval;
    }

    public String getTitle(){
        return title;
    }

    public String getSubtitle(){
        return subtitle;
    }

    public int getTimeInterval(){
        return timeInterval;
    }
}
