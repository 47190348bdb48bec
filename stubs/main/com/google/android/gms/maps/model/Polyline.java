// Stand-in for the maps SDK's line overlay: keeps its points and colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;
    private int color;
    private boolean visible = true;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Here only a flag changes; the SDK erases the drawn line.
     */
    public void remove() {
        visible = false;
    }
}
