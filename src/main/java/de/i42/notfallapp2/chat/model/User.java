package de.i42.notfallapp2.chat.model;

/**
 * The author of a chat message as the chat backend sends it.
 */
public class User {
    public int    id;
    public String email;
    public String name;
    public String username;

    public User(int id, String email, String name, String username) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.username = username;
    }
}
