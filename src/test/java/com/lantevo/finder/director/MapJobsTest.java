/*
 * Exercises ActivityMain's map and location behaviour through Host. GPS fixes fill the panel and
 * move the camera, drawer rows 1 and 2 place the dish and toggle GPS, and map and button presses
 * move the dish or the camera. State must also survive recreation and a fresh start. Most tests
 * use one fix, at 55.0304, 82.9247 with 12 m accuracy. Its azimuth, elevation and polarization
 * match the figures PositionTest gets for reference longitude 53.
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.lantevo.finder.director.v3.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Map and location jobs, run from ActivityMain. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsShadowLocationManager.class)
public class MapJobsTest {

    /**
     * The shadow Vibrator records the last duration or pattern the app asked for, so tests can
     * read it back.
     */
    private static Vibrator vibrator(ActivityMain activity) {
        return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void fixShowsOwnPositionAndReadingsAndCentresOnce() {
        ActivityMain activity = Host.start();

        Host.fix(activity, 55.0304, 82.9247, 12);

        assertEquals("55.03040°", Host.text(activity, R.id.latitude));
        assertEquals("82.92470°", Host.text(activity, R.id.longitude));
        assertEquals("12.0 m", Host.text(activity, R.id.accuracy));
        assertEquals("215.19°", Host.text(activity, R.id.azimuth));
        assertEquals("21.71°", Host.text(activity, R.id.elevation));
        assertEquals("19.23°", Host.text(activity, R.id.polarization));
        assertFalse(Host.text(activity, R.id.magnetic).isEmpty());
        // The first fix centres the camera on the user.
        assertEquals(55.0304, Host.map(activity).getCameraPosition().target.latitude, 1e-9);

        // After the user moves the camera, a second fix still updates the panel but leaves the
        // camera at 10, 10, so centring happens only once.
        Host.map(activity).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(10, 10)));
        Host.fix(activity, 55.0305, 82.9247, 12);
        assertEquals("55.03050°", Host.text(activity, R.id.latitude));
        assertEquals(10, Host.map(activity).getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void fixDishWithGpsOnCopiesOwnPosition() {
        ActivityMain activity = Host.start();
        Host.fix(activity, 55.0304, 82.9247, 12);

        Host.pick(activity, 1L);

        // Row 1 with GPS on puts the dish at the current fix. The distance is therefore 0.0 m, and
        // a single 400 ms vibration confirms it.
        assertEquals("0.0 m", Host.text(activity, R.id.distance));
        assertEquals("55.03040°", Host.text(activity, R.id.latitude));
        assertEquals(400, shadowOf(vibrator(activity)).getMilliseconds());
    }

    @Test
    public void fixDishWithoutFixVibratesThePatternAndPlacesNothing() {
        ActivityMain activity = Host.start();

        Host.pick(activity, 1L);

        // Without a fix, the same row vibrates the pattern 0, 100, 100, 100 and leaves the panel
        // blank.
        assertArrayEquals(new long[] {0, 100, 100, 100}, shadowOf(vibrator(activity)).getPattern());
        assertEquals("", Host.text(activity, R.id.latitude));
        assertEquals("", Host.text(activity, R.id.distance));
    }

    @Test
    public void gpsOffThenLongPressPlacesTheDishAtThePressedPoint() {
        ActivityMain activity = Host.start();
        Host.fix(activity, 50.01, 30, 5);

        // Row 2 turns GPS off, so the fix handed in afterwards at 40, 40 must not reach the panel.
        Host.pick(activity, 2L);
        assertFalse(AppSettings.getInstance().isGpsEnabled());
        assertEquals("GPS disabled", Host.text(activity, R.id.GPS));
        Host.fix(activity, 40, 40, 5); // updates stopped: ignored
        Host.map(activity).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(50, 30)));
        // The long press carries no coordinates of its own, and the dish lands where the camera
        // points, 50, 30.
        Host.mapFragment(activity).getView().performLongClick();

        assertEquals("50.00000°", Host.text(activity, R.id.latitude));
        assertEquals("30.00000°", Host.text(activity, R.id.longitude));

        // GPS back on through a long press on the location button; the next fix is measured
        // from the dish
        activity.findViewById(R.id.btn_mylocation).performLongClick();
        assertEquals("GPS enabled", Host.text(activity, R.id.GPS));
        Host.fix(activity, 50.01, 30, 5);
        assertEquals("50.00000°", Host.text(activity, R.id.latitude));
        // 0.01° of latitude separates the dish at 50 from the fix at 50.01, giving 1112.3 m. The
        // latitude field keeps showing the dish.
        assertEquals("1112.3 m", Host.text(activity, R.id.distance));
        assertEquals("0.00°", Host.text(activity, R.id.current));
    }

    @Test
    public void myLocationButtonCentresOnOwnPosition() {
        ActivityMain activity = Host.start();
        Host.fix(activity, 55.0304, 82.9247, 12);
        Host.map(activity).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(10, 10)));

        // A short click re-centres on the last fix, whereas a long click, as the previous test
        // shows, turns GPS back on.
        activity.findViewById(R.id.btn_mylocation).performClick();

        assertEquals(55.0304, Host.map(activity).getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void panelArrowCollapsesAndExpandsTheTable() {
        ActivityMain activity = Host.start();
        ViewGroup.MarginLayoutParams table = (ViewGroup.MarginLayoutParams)
                activity.findViewById(R.id.panel_table).getLayoutParams();

        activity.findViewById(R.id.arrow).performClick();
        // 700 ms of frames lets the collapse run to its end. A negative top margin means the table
        // has slid up.
        Host.frames(activity, 700);
        assertTrue(table.topMargin < 0);

        activity.findViewById(R.id.arrow).performClick();
        Host.frames(activity, 700);
        assertEquals(0, table.topMargin);
    }

    @Test
    public void positionsSurviveRecreationAndTheCameraANewStart() {
        ActivityController<ActivityMain> controller = Host.start(Host.store());
        Host.fix(controller.get(), 55.0304, 82.9247, 12);
        Host.pick(controller.get(), 1L);

        // recreate() restores from saved state, and the dish placed by row 1 must come back.
        controller.recreate();
        Host.idle();
        assertEquals("55.03040°", Host.text(controller.get(), R.id.latitude));

        Host.map(controller.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12, 34), 7));
        // A new activity has no saved bundle, yet the camera's target 12, 34 and zoom 7 must still
        // come back.
        controller.pause().stop().destroy();
        ActivityMain next = Host.start();
        assertEquals(12, Host.map(next).getCameraPosition().target.latitude, 1e-9);
        assertEquals(34, Host.map(next).getCameraPosition().target.longitude, 1e-9);
        assertEquals(7, Host.map(next).getCameraPosition().zoom, 0);
    }

    @Test
    public void backClosesTheOpenDrawerThenLeaves() {
        ActivityMain activity = Host.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer starts open at launch.
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        activity.onBackPressed();
        // The frames let the close animation finish. The first back press only closes the drawer,
        // and the second finishes the activity.
        Host.frames(activity, 1000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
