// Stand-in for the maps SDK's marker overlay: keeps its position.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        visible = false;
    }
}
