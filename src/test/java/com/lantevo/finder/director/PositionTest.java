/*
 * Checks Position's pointing math against fixed figures. at() builds an observer whose reference
 * is a Position made from a satellite longitude and a name. The tests read bearing, elevation and
 * hour angle from that observer, and call bearingTo and getHourAngle on plain positions.
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pointing rules: bearing, elevation and hour angle (polarization) toward the reference. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    private static Position at(double latitude, double longitude, double satellite) {
        Position position = new Position(latitude, longitude);
        position.setReference(new Position(satellite, "Sat"));
        return position;
    }

    @Test
    public void bearingIsKeptWithin0To360() {
        assertEquals(215.187, at(55.0304, 82.9247, 53).getBearing(), 1e-3);
        // A point north-west of the origin has a bearing of about −45.19°, which must come back as
        // 314.81°.
        assertEquals(360 - 45.18804, new Position(0, 0).bearingTo(new Position(1, -1)), 1e-4);
    }

    @Test
    public void elevationFallsFromOverheadToBelowTheHorizon() {
        // On the equator at the satellite's longitude, the satellite is straight overhead.
        assertEquals(90, at(0, 53, 53).getElevation(), 1e-9);
        assertEquals(21.71, at(55.0304, 82.9247, 53).getElevation(), 5e-3);
        // At 90° of longitude away (143 − 53), the satellite sits 8.60° below the horizon.
        assertEquals(-8.60, at(0, 143, 53).getElevation(), 5e-3);
    }

    @Test
    public void hourAngleChangesSignAcrossTheSatelliteLongitude() {
        assertEquals(19.23, at(55.0304, 82.9247, 53).getHourAngle(), 5e-3);
        // Mirroring the longitude about 53 (23.0753 = 2·53 − 82.9247), or the latitude about the
        // equator, flips the hour angle's sign but keeps its size.
        assertEquals(-19.23, at(55.0304, 23.0753, 53).getHourAngle(), 5e-3);
        assertEquals(-19.23, at(-55.0304, 82.9247, 53).getHourAngle(), 5e-3);
        // With no reference set, the hour angle is 0.
        assertEquals(0, new Position(10, 10).getHourAngle(), 0);
    }
}
