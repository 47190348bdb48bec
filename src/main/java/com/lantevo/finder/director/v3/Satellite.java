package com.lantevo.finder.director.v3;

import java.util.ArrayList;
import java.util.Locale;

public class Satellite extends SatelliteBase {
    private long timestamp;
    private String displayName;

    /**
     * setLabel runs last because it reads the name and longitude set just before it.
     */
    Satellite (long timestamp, double satPosition, String satName, String displayName, String language) {
        setTimestamp(timestamp);
        setLongitude(satPosition);
        setName(satName);
        setDisplayName(displayName);
        setLabel(language);
    }

    /**
     * Prefers an entry matching both the saved position and name, then the last entry matching
     * position alone, then 0, even for an empty list. Positions are compared with exact double
     * equality.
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

    private void setTimestamp (long timestamp) {
        this.timestamp = timestamp;
    }

    private void setDisplayName (String displayName) {
        this.displayName = displayName;
    }

    private double getSatPosition () {
        return getLongitude();
    }

    @Override
    public void setLabel (String language) {
        // For example "en;X;53.0°E".
        label = language + ';' + getName() + ';' + formatLongitude();
    }


    public long getTimestamp () {
        return timestamp;
    }

    public String getDisplayName () {
        return displayName;
    }

    /**
     * Uses one decimal in the default locale: -5 gives "5.0°W", and 0 also gives "0.0°W" since
     * only positive values are E.
     */
    public String formatLongitude () {
        return String.format(Locale.getDefault(),
                "%.1f\u00b0", Math.abs(getLongitude())) + ((getLongitude() > 0)? "E" : "W");
    }

    public String getLabel() {
        return label;
    }
}
