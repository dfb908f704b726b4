/*
 * Plain data holder for one chat message: id, text, sender, integer timestamp, an outgoing flag
 * and a date group label, all public and mutable.
 */
package de.i42.notfallapp2.chat.model;

public class Message {
    public int     id;
    public String  text;
    public User    user;
    public int     timestamp;
    public boolean outgoing;
    public String  dateGroup;

    public Message(int id, String text, User user, int timestamp, boolean outgoing, String dateGroup) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.timestamp = timestamp;
        this.outgoing = outgoing;
        this.dateGroup = dateGroup;
    }
}
