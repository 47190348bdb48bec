/*
 * Checks how SatelliteDatabase keeps the satellite list in Robolectric's SQLite storage. The first
 * loadSatellites seeds 272 built-in rows, and updateSatellites ignores a list whose version is not
 * newer or which has under 150 rows. Each update test loads first so that a seeded list exists,
 * then reads the result back through names().
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lantevo.finder.director.v3.Satellite;
import com.lantevo.finder.director.v3.SatelliteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules the list update rests on. */
@RunWith(RobolectricTestRunner.class)
public class SatelliteDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Row i holds longitude i * 0.5, name "Sat i", a URL ending in i, "Ku" and an empty string, so
     * list(v, 3) gives Sat 0 at 0.0, Sat 1 at 0.5 and Sat 2 at 1.0.
     */
    private static JSONObject list(int version, int entries) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < entries; i++) {
            list.put(new JSONArray().put(i * 0.5).put("Sat " + i).put("https://sat.example.test/" + i).put("Ku").put(""));
        }
        return new JSONObject().put("version", version).put("list", list);
    }

    private ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        for (Satellite satellite : SatelliteDatabase.loadSatellites(context)) {
            names.add(satellite.getName());
        }
        return names;
    }

    @Test
    public void firstLoadSeedsTheBuiltInListEastToWest() {
        ArrayList<Satellite> satellites = SatelliteDatabase.loadSatellites(context);

        // East to west means longitudes fall along the list, from 180 at index 0 to -177 at index
        // 271.
        assertEquals(272, satellites.size());
        assertEquals("Intelsat 18", satellites.get(0).getName());
        assertEquals("180.0°E", satellites.get(0).formatLongitude());
        assertEquals(-177, satellites.get(271).getLongitude(), 0);
    }

    @Test
    public void olderOrEqualVersionChangesNothing() throws Exception {
        SatelliteDatabase.loadSatellites(context);

        // Both lists have 200 rows, enough for the size rule, so only the version check can keep
        // the seeded rows.
        SatelliteDatabase.updateSatellites(context, list(2017110705, 200));
        SatelliteDatabase.updateSatellites(context, list(2017010101, 200));

        assertEquals(272, names().size());
        assertTrue(names().contains("Express AM6"));
    }

    @Test
    public void listUnder150ChangesNothing() throws Exception {
        SatelliteDatabase.loadSatellites(context);

        // This is the same version the next test accepts, so being one row short of 150 is what
        // blocks the update.
        SatelliteDatabase.updateSatellites(context, list(2018010100, 149));

        assertEquals(272, names().size());
    }

    @Test
    public void newerListReplacesAllButCustomRows() throws Exception {
        SatelliteDatabase.loadSatellites(context);
        SQLiteDatabase db = context.openOrCreateDatabase("db1.sq3", Context.MODE_PRIVATE, null);
        db.execSQL("INSERT INTO sat_table (_name, _lon, _custom, _url) VALUES (?, ?, ?, ?)",
                new Object[] {"My own", 12.5, 1, "https://sat.example.test/own"});
        db.close();

        SatelliteDatabase.updateSatellites(context, list(2018010100, 150));

        ArrayList<String> names = names();
        // The 150 list rows plus the one custom row make 151, and the missing seeded name shows
        // that every other old row went.
        assertEquals(151, names.size());
        assertTrue(names.contains("My own"));
        assertTrue(names.contains("Sat 149"));
        assertTrue(!names.contains("Express AM6"));
    }
}
