/*
 * Checks Satellite's longitude text and label, and Satellite.indexOf, which finds the saved
 * satellite through the position and name saved in AppSettings. Also checks StringUtils'
 * case-blind search and wrapping.
 */
package com.lantevo.finder.director.v3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Satellite labels, longitudes and the saved satellite's place in a list; StringUtils' matching. */
@RunWith(RobolectricTestRunner.class)
public class SatelliteTest {

    private static Satellite sat(long id, double longitude, String name) {
        return new Satellite(id, longitude, name, "https://sat.example.test/" + id, "tag");
    }

    @Test
    public void longitudeIsEastOnlyAbove0AndLabelJoinsTagsNameAndLongitude() {
        assertEquals("53.0°E", sat(1, 53, "A").formatLongitude());
        assertEquals("5.0°W", sat(2, -5, "B").formatLongitude());
        // Exactly 0 counts as west, because only a longitude above 0 is east.
        assertEquals("0.0°W", sat(3, 0, "C").formatLongitude());
        assertEquals("tag;A;53.0°E", sat(1, 53, "A").getLabel());
    }

    @Test
    public void indexOfPrefersNameAndPositionThenTheLastPositionThenZero() {
        AppSettings.getInstance().setSatPosition(53);
        AppSettings.getInstance().setSatName("Express AM6");
        ArrayList<Satellite> sats = new ArrayList<>(Arrays.asList(
                sat(1, 90, "Yamal"), sat(2, 53, "Express AM6"), sat(3, 53, "Other"), sat(4, 40, "AM7")));
        assertEquals(1, Satellite.indexOf(sats));

        AppSettings.getInstance().setSatName("Renamed");
        // With no name match, indexOf takes the last satellite at position 53, Other at index 2,
        // not Express AM6 at 1. With nothing at 10 it falls back to 0.
        assertEquals(2, Satellite.indexOf(sats));

        AppSettings.getInstance().setSatPosition(10);
        assertEquals(0, Satellite.indexOf(sats));
    }

    @Test
    public void stringUtilsFindsTheLastMatchInAnyCase() {
        // "bc" also occurs at 1, but the last match, at 4, is returned; an empty needle still
        // gives 0.
        assertEquals(4, StringUtils.indexOfIgnoreCase("abcABC", "bc"));
        assertEquals(-1, StringUtils.indexOfIgnoreCase("a", "ab"));
        assertEquals(0, StringUtils.indexOfIgnoreCase("abc", ""));
        // The wrapped text keeps its own case, st from Astra, not the query's ST.
        assertEquals("A<st>ra", StringUtils.surroundIgnoreCase("Astra", "ST", "<", ">"));
        assertEquals("Astra", StringUtils.surroundIgnoreCase("Astra", "x", "<", ">"));
    }
}
