/*
 * Checks GeodesicCalculator against fixed expected values. destinationPoint takes a latitude, a
 * longitude, an azimuth in degrees and a distance in metres, and returns {latitude, longitude}.
 * inversePoint takes two points and returns {distance in metres, azimuth in degrees}.
 */
package com.lantevo.finder.director.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reference values from GeographicLib on WGS84. */
public class GeodesicCalculatorTest {

    @Test
    public void destinationAlongTheEquatorAndAMeridian() {
        double[] east = GeodesicCalculator.destinationPoint(0, 0, 90, 1000000);
        assertEquals(0, east[0], 1e-9);
        // One degree of longitude on the equator is 111319.49 m, a tenth of the 10° distance
        // tested below, so 1000000 m east comes to 8.983°.
        assertEquals(8.983152841, east[1], 1e-7);

        double[] north = GeodesicCalculator.destinationPoint(0, 0, 0, 1000000);
        assertEquals(9.042944436, north[0], 1e-7);
        assertEquals(0, north[1], 1e-9);

        // A negative azimuth counts west of north, which moves the point north and west.
        double[] northWest = GeodesicCalculator.destinationPoint(55.0304, 82.9247, -30, 1000000);
        assertEquals(62.483409055, northWest[0], 1e-6);
        assertEquals(73.221634957, northWest[1], 1e-6);
    }

    @Test
    public void inverseGeneralCase() {
        double[] result = GeodesicCalculator.inversePoint(-37.95103341666667, 144.42486788888888,
                -37.65282113888889, 143.92649552777777);
        assertEquals(54972.271, result[0], 1e-3);
        assertEquals(-53.131841, result[1], 1e-5);
    }

    @Test
    public void inverseSameLongitudeRunsAlongTheMeridian() {
        double[] north = GeodesicCalculator.inversePoint(0, 10, 1, 10);
        assertEquals(110574.389, north[0], 1e-3);
        // The tolerance is zero because on one meridian the azimuth is exactly 0 going north and
        // 180 going south.
        assertEquals(0, north[1], 0);

        double[] south = GeodesicCalculator.inversePoint(10, 10, -10, 10);
        assertEquals(2211709.666, south[0], 1e-3);
        assertEquals(180, south[1], 0);
    }

    @Test
    public void inverseAlongTheEquatorAndNearlyAntipodal() {
        double[] east = GeodesicCalculator.inversePoint(0, 0, 0, 10);
        assertEquals(1113194.908, east[0], 1e-3);
        assertEquals(90, east[1], 1e-9);

        double[] antipodal = GeodesicCalculator.inversePoint(0, 0, 0, 179.7);
        assertEquals(19995624.89, antipodal[0], 1);
        // With the points 179.7° apart on the equator, the shortest path leaves at about 29.83°,
        // not 90. Going westward it gives 330.17, not -29.83.
        assertEquals(29.828768, antipodal[1], 1e-4);
        double[] westward = GeodesicCalculator.inversePoint(0, 0, 0, -179.7);
        assertEquals(360 - 29.828768, westward[1], 1e-4);
    }
}
