// Stand-in for the outside library Flic 2 (io.flic.flic2libandroid), written from the app's calls.
package io.flic.flic2libandroid;

/** Receives a button's events. Does nothing; callers override what they need. */
public class Flic2ButtonListener {

    public void onButtonUpOrDown(Flic2Button button, boolean wasQueued, boolean lastQueued, long timestamp,
                                 boolean isUp, boolean isDown) {
    }
}
