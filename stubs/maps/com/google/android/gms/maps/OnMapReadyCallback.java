// Stand-in for the outside library Google Maps for Android (com.google.android.gms.maps), written from the app's calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
