/*
 * Keeps the app's user settings in the default SharedPreferences behind a lazily created
 * singleton, with typed public getters and setters for the satellite choice, display formats, GPS,
 * ad state and map camera. The protected readers first try the expected type. If the key holds
 * another type, they fall through a fixed chain of other types and convert, so a key stored under
 * a different type still reads back. Setters write the exact type and commit with apply(). Doubles
 * have no native preference type, so they are kept as their raw 64-bit pattern in a long.
 */
package com.lantevo.finder.director.v3;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lantevo.finder.director.App;

public class AppSettings {

    // singleton field and methods
    private static volatile AppSettings instance = null;
    /**
     * Throws if an instance already exists. Because the constructor is private, only getInstance()
     * or reflection can reach it.
     */
    private AppSettings () {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this" +
                    " class.");
        }
    }
    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance. The second check inside the lock stops two threads that both saw null from
     * creating two objects.
     */
    public static AppSettings getInstance () {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    // internal getters methods --------------------------
    protected double getDouble (String key, double defValue) {

        // Reads the long bit pattern written by putDouble and turns it back into the exact same
        // double. The default is converted to bits first so a missing key yields defValue
        // unchanged; for example, 53d goes to its bits and back to 53.0.
        return Double.longBitsToDouble(getLong(key, Double.doubleToLongBits(defValue)));
    }
    protected int getInt (String key, int defValue) {
        int value;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // SharedPreferences throws ClassCastException when the key holds another type, and that
        // exception drives the fallback chain below.
        try {
            value = sp.getInt(key, defValue);
        } catch (Exception e) {
            try {
                // A string is parsed as a float and rounded, so "3.6" gives 4 and "-2.5" gives -2.
                // A non-numeric string throws and moves on to the boolean step.
                value = Math.round(Float.valueOf(sp.getString(key, Integer.toString(defValue))));
            } catch (Exception ee) {
                try {
                    // A boolean maps to 1 or 0; any nonzero defValue becomes true as the boolean
                    // default.
                    value = sp.getBoolean(key, defValue != 0)? 1 : 0;
                } catch (Exception eee) {
                    try {
                        value = Math.round(sp.getFloat(key, defValue));
                    } catch (Exception eeee) {
                        try {
                            // A long is narrowed by a cast, which keeps only its low 32 bits.
                            value = (int)sp.getLong(key, defValue);
                        } catch (Exception eeeee) {
                            // Reached only when every typed read failed. The result is then 0, not
                            // defValue.
                            value = 0;
                        }
                    }
                }
            }
        } // catch

        return value;
    }
    protected long getLong (String key, long defValue) {
        long value;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        try {
            // Same chain as getInt, with int tried last. Math.round on a float returns an int that
            // is then widened, so string and float values are capped to int range: "5000000000"
            // reads as Integer.MAX_VALUE.
            value = sp.getLong(key, defValue);
        } catch (Exception e) {
            try {
                value = Math.round(Float.valueOf(sp.getString(key, Long.toString(defValue))));
            } catch (Exception ee) {
                try {
                    value = sp.getBoolean(key, defValue != 0)? 1 : 0;
                } catch (Exception eee) {
                    try {
                        value = Math.round(sp.getFloat(key, defValue));
                    } catch (Exception eeee) {
                        try {
                            value = sp.getInt(key, (int)defValue);
                        } catch (Exception eeeee) {
                            value = 0;
                        }
                    }
                }
            }
        } // catch

        return value;
    }
    protected String getString (String key, String defValue) {
        String value;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        try {
            // On a type mismatch, each later step first parses defValue into the stored type to
            // use as its default. Boolean.valueOf accepts any string, but the float, int and long
            // steps throw on a non-numeric or null defValue. That throw skips the step just as a
            // mismatch would.
            value = sp.getString(key, defValue);
        } catch (Exception e) {
            try {
                value = Boolean.toString(sp.getBoolean(key, Boolean.valueOf(defValue)));
            } catch (Exception ee) {
                try {
                    value = Float.toString(sp.getFloat(key, Float.valueOf(defValue)));
                } catch (Exception eee) {
                    try {
                        value = Integer.toString(sp.getInt(key, Integer.valueOf(defValue)));
                    } catch (Exception eeee) {
                        try {
                            value = Long.toString(sp.getLong(key, Long.valueOf(defValue)));
                        } catch (Exception eeeee) {
                            // A key holding a number, read with a non-numeric default such as
                            // "Express AM6", ends here with null.
                            value = null;
                        }
                    }
                }
            }
        } // catch

        return value;
    }

    // internal setters methods --------------------------
    protected void putDouble (String key, double value) {
        // Stores the double's bit pattern, the inverse of getDouble. Read it back through
        // getDouble, not getLong.
        putLong(key, Double.doubleToLongBits(value));
    }
    protected void putFloat (String key, float value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App
                .getInstance()).edit();
        editor.putFloat(key, value);
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after sees the new value. The other setters work the same way.
        editor.apply();
    }
    protected void putInt (String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App
                .getInstance()).edit();
        editor.putInt(key, value);
        editor.apply();
    }
    protected void putLong (String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App
                .getInstance()).edit();
        editor.putLong(key, value);
        editor.apply();
    }
    protected void putString (String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App
                .getInstance()).edit();
        editor.putString(key, value);
        editor.apply();
    }
    protected void putBoolean (String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App
                .getInstance()).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    protected boolean getBoolean (String key, boolean defValue) {
        boolean value;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        try {
            value = sp.getBoolean(key, defValue);
        } catch (Exception e) {
            try {
                // A stored string counts as true only when it equals "true", ignoring case; any
                // other text, including "1", gives false.
                value = Boolean.valueOf(sp.getString(key, Boolean.toString(defValue)));
            } catch (Exception ee) {
                try {
                    // Numeric types count as true when nonzero, so 0.5f gives true.
                    value = sp.getFloat(key, defValue ? 1f : 0f) != 0;
                } catch (Exception eee) {
                    try {
                        value = sp.getInt(key, defValue ? 1 : 0) != 0;
                    } catch (Exception eeee) {
                        try {
                            value = sp.getLong(key, defValue ? 1L : 0L) != 0;
                        } catch (Exception eeeee) {
                            value = false;
                        }
                    }
                }
            }
        } // catch

        return value;
    }

    // sat settings getter / setter
    public double getSatPosition () {
        // Falls back to 53 when no position has been saved. Satellite.indexOf compares this value
        // with exact equality.
        return getDouble("sat_position", 53d);
    }
    public void setSatPosition (double sat_position) {
        putDouble("sat_position", sat_position);
    }

    public String getSatName () {
        return getString("sat_name", "Express AM6");
    }
    public void setSatName (String sat_name) {
        putString("sat_name", sat_name);
    }

    // other settings
    public double getDirection () {
        return getDouble("direction", 0);
    }
    public void setDirection (double direction) {
        putDouble("direction", direction);
    }

    public int getLengthFormat () {
        return getInt("length_format", 0);
    }
    public void setLengthFormat (int value) {
        putInt("length_format", value);
    }

    public int getCoordFormat () {
        return getInt("coord_format", 0);
    }
    public void setCoordFormat (int value) {
        putInt("coord_format", value);
    }

    public boolean isGpsEnabled () {
        return getBoolean("gps_enabled", true);
    }
    public void setGpsEnabled (boolean gps_enabled) {
        putBoolean("gps_enabled", gps_enabled);
    }

    public void setLastUpdate (long time) {
        putLong("last_update", time);
    }
    public long getLastUpdate () {
        return getLong("last_update", 0);
    }

    public void setAdFree () {
        // Only ever writes true; nothing in this class sets the flag back to false.
        putBoolean("ad_free", true);
    }
    public boolean isAdFree () {
        return getBoolean("ad_free", false);
    }


    // ================================ MAPS ================================
    public boolean isBearing() {
        return getBoolean("bearing", false);
    }
    public void setBearing(boolean bearing) {
        putBoolean("bearing", bearing);
    }

    public int getMapType () {
        return getInt("map_type", 4);
    }
    public void setMapType (int mapType) {
        putInt("map_type", mapType);
    }

    public int getAlignMode () {
        return getInt("alignMode", 0);
    }
    public void setAlignMode (int alignMode) {
        putInt("alignMode", alignMode);
    }

    @SuppressLint("CommitPrefEdits")
    public void saveCameraPosition (CameraPosition cameraPosition) {
        // Latitude and longitude use the same long-bit encoding as putDouble, so they keep full
        // double precision.
        putLong("last_lat",  Double.doubleToLongBits(cameraPosition.target.latitude));
        putLong("last_lon",  Double.doubleToLongBits(cameraPosition.target.longitude));
        // Zoom and tilt are stored and read back as floats.
        putFloat("last_zoom",  cameraPosition.zoom);
        putFloat("last_tilt",  cameraPosition.tilt);
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().apply();
    }
    public CameraPosition getCameraPosition () {
        CameraUpdateFactory.newLatLngZoom(null, 0f);
        // Without saved values, the camera starts at latitude 55.0304 and longitude 82.9247.
        LatLng latLng = new LatLng(
                Double.longBitsToDouble(getLong("last_lat", Double.doubleToLongBits(55.0304))),
                Double.longBitsToDouble(getLong("last_lon",
                        Double.doubleToLongBits(82.9247))));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // Zoom and tilt are read straight from SharedPreferences, without the fallback chain, so a
        // non-float stored under these keys throws ClassCastException.
        float zoom = sp.getFloat("last_zoom", 10f);
        float tilt = sp.getFloat("last_tilt", 0f);
        // Bearing is always 0 because saveCameraPosition does not store it.
        return new CameraPosition(latLng, zoom, tilt, 0f);
    }

}
