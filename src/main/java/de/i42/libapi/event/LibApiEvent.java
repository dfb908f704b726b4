package de.i42.libapi.event;

/**
 * All events for LibApi should be derived from this class
 */
public abstract class LibApiEvent {


}
