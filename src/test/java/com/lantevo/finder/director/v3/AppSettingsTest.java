/*
 * Checks that AppSettings.getInstance() reads the default SharedPreferences and turns values
 * stored under another type into the getter's type. stored() gives an editor on those preferences,
 * and commit() writes synchronously, so the getters see the values at once.
 */
package com.lantevo.finder.director.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings stored under another type than the getter reads still come back typed. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final AppSettings settings = AppSettings.getInstance();

    private static SharedPreferences.Editor stored() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    @Test
    public void defaultsWhenNothingIsStored() {
        assertEquals(53, settings.getSatPosition(), 0);
        assertEquals("Express AM6", settings.getSatName());
        assertEquals(4, settings.getMapType());
        assertTrue(settings.isGpsEnabled());
        assertFalse(settings.isAdFree());
    }

    @Test
    public void numbersReadFromOtherTypes() {
        stored().putString("map_type", "2.6").putBoolean("coord_format", true).putFloat("length_format", 0.4f)
                .putString("last_update", "1e3").commit();

        // Numbers are rounded, not truncated: "2.6" gives 3 and 0.4f gives 0. A true boolean gives
        // 1, and "1e3" parses as a double to 1000.
        assertEquals(3, settings.getMapType());
        assertEquals(1, settings.getCoordFormat());
        assertEquals(0, settings.getLengthFormat());
        assertEquals(1000, settings.getLastUpdate());
    }

    @Test
    public void booleansAndStringsReadFromOtherTypes() {
        stored().putString("gps_enabled", "FALSE").putInt("bearing", 5).putInt("sat_name", 7).commit();

        // "FALSE" reads as false whatever its case, and a nonzero int reads as true. An int under
        // a string key gives null, not "7".
        assertFalse(settings.isGpsEnabled());
        assertTrue(settings.isBearing());
        assertEquals(null, settings.getSatName());
    }

    @Test
    public void cameraPositionKeepsCoordinatesAndZoom() {
        settings.saveCameraPosition(new CameraPosition(new LatLng(12.345678901, -98.7654321), 12.6f, 30f, 45f));

        CameraPosition restored = settings.getCameraPosition();
        // Coordinates come back with zero tolerance, so they are kept without float loss.
        assertEquals(12.345678901, restored.target.latitude, 0);
        assertEquals(-98.7654321, restored.target.longitude, 0);
        // 12.6f widened to double differs from 12.6 by under 1e-6, hence that tolerance. The saved
        // bearing of 45 is not kept and comes back as 0.
        assertEquals(12.6, restored.zoom, 1e-6);
        assertEquals(30, restored.tilt, 0);
        assertEquals(0, restored.bearing, 0);
    }
}
