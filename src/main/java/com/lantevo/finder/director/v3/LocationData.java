/*
 * Holds one point's latitude, longitude, altitude and accuracy, each starting at 0. It is the base
 * for current-location and satellite records; only longitude has a getter.
 */
package com.lantevo.finder.director.v3;

public class LocationData {
    private double latitude = 0F;
    private double longitude = 0F;
    private double altitude = 0F;
    private float accuracy = 0F;

    public double getLongitude () {
        return longitude;
    }

    public void setLatitude (double latitude) {
        this.latitude = latitude;
    }

    /**
     * Package-private, unlike the other setters, so only classes in this package set accuracy.
     */
    void setAccuracy (float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLongitude (double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude (double altitude) {
        this.altitude = altitude;
    }
}
