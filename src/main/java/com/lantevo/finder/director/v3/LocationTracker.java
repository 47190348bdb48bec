/*
 * Keeps the latest device fix as a single CurrentLocation, created on the first update and
 * overwritten by each later one.
 */
package com.lantevo.finder.director.v3;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;

public class LocationTracker {
    CurrentLocation location;
    Context context;
    GeomagneticField geomagneticField;

    public LocationTracker (Context context) {
        this.context = context;

        geomagneticField = new GeomagneticField(50f, -50f, 0f, System.currentTimeMillis());
        geomagneticField.getDeclination();
    }

    /**
     * The same object is reused on every call, so anyone holding it sees the newest values. A null
     * location throws on the first read from it.
     */
    public void updateLocation (Location location) {
        if (this.location==null) {
            this.location = new CurrentLocation();
        }
        this.location.setLatitude(location.getLatitude());
        this.location.setLongitude(location.getLongitude());
        this.location.setAltitude(location.getAltitude());
        this.location.setAccuracy(location.getAccuracy());
    }


}
