/*
 * Models a satellite as a named point whose longitude is its orbital position, with an id, a URL
 * and a label. The label joins the given tags, the name and a formatted position with semicolons.
 * indexOf picks the list entry that matches the position and name saved in AppSettings.
 */
package com.lantevo.finder.director.v3;

import java.util.ArrayList;
import java.util.Locale;

public class Satellite extends SatelliteBase {
    private long id;
    private String url;

    /**
     * setLongitude and setName must run before setLabel, because the label is built from both.
     */
    Satellite (long id, double satPosition, String satName, String url, String tags) {
        setId(id);
        setLongitude(satPosition);
        setName(satName);
        setUrl(url);
        setLabel(tags);
    }

    /**
     * Prefers an exact position-and-name match; otherwise it returns the last index with the saved
     * position, or 0 if there is none, including for an empty list. For example, positions [53,
     * 53, 36] with names [A, Express AM6, B] and a saved 53/Express AM6 return 1. Positions are
     * compared with ==, so 53.0 and 53.00001 do not match.
     */
    public static int indexOf (ArrayList<Satellite> sats) {

        double currentPosition = AppSettings.getInstance().getSatPosition();
        String currentName = AppSettings.getInstance().getSatName();
        int index_position = 0;
        for (int i = 0; i < sats.size(); i++) {
            if (sats.get(i).getSatPosition() == currentPosition) {
                index_position = i;
                if (sats.get(i).getName().equals(currentName)) {
                    return i;
                }
            }
        }
        return index_position;
    }

    private void setId (long id) {
        this.id = id;
    }

    private void setUrl (String url) {
        this.url = url;
    }

    private double getSatPosition () {
        return getLongitude();
    }

    @Override
    public void setLabel (String tags) {
        // For example "Turksat 4B;Türksat 4B;50.0°E".
        label = tags + ';' + getName() + ';' + formatLongitude();
    }


    public long getId () {
        return id;
    }

    public String getUrl () {
        return url;
    }

    /**
     * Prints the absolute value to one decimal in the device locale, then E for positive values
     * and W otherwise. So -30 gives "30.0°W" and 0 gives "0.0°W"; some locales print a comma as
     * the decimal mark.
     */
    public String formatLongitude () {
        return String.format(Locale.getDefault(),
                "%.1f\u00b0", Math.abs(getLongitude())) + ((getLongitude() > 0)? "E" : "W");
    }

    public String getLabel() {
        return label;
    }
}
