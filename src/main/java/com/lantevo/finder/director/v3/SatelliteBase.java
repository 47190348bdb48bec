/*
 * Adds a name and a package-visible label to LocationData's coordinates, for Satellite to build
 * on.
 */
package com.lantevo.finder.director.v3;

public abstract class SatelliteBase extends LocationData {

    String label;

    private String name;


    void setLabel (String label) {
        this.label = label;
    }

    public void setName (String name) {
        this.name = name;
    }

    public String getName () {
        return name;
    }
}
