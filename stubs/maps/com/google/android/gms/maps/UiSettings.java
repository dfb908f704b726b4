// Stand-in for the outside library Google Maps for Android (com.google.android.gms.maps), written from the app's calls.
package com.google.android.gms.maps;

/** The map's controls. */
public final class UiSettings {

    UiSettings() {
    }

    /** The placeholder map draws no controls, so there is no button to show. */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
