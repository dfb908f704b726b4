/*
 * Contract for reading the user state and for reading or writing the emergency state, both as
 * ints.
 */
package de.i42.notfallapp2.core.model;

public interface UserStateProvider {
    int getUserState();
    int getEmergency();
    void setEmergency(int type);
}
