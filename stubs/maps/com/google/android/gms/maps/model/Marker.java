// Stand-in for the outside library Google Maps for Android (com.google.android.gms.maps), written from the app's calls.
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker on a map. It takes the options' values when it is added. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Collection<Marker> map;
    private final Runnable onChange;
    private Object tag;

    /** Made by GoogleMap.addMarker; map is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> map, Runnable onChange) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.map = map;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        map.remove(this);
        onChange.run();
    }
}
