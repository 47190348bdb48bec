/*
 * Drives each drawer setting end to end. Host.pick taps the row, and the resulting AlertDialog is
 * fetched as the latest dialog. A list item, text field or button in that dialog gives the answer.
 * Host.idle after each answer lets posted work run before the stored AppSettings value and the
 * panel or map are checked. Tests that check readings hand the app a GPS fix first.
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantevo.finder.director.v3.AppSettings;
import com.lantevo.finder.director.v3.Satellite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Drawer settings, each opened from its row and answered in its dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsShadowLocationManager.class)
public class DrawerSettingsTest {

    /**
     * Only the most recently shown dialog is reachable, so each call must follow the pick that
     * opened it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a row and answers its single-choice dialog. */
    private static void choose(ActivityMain activity, long row, int choice) {
        Host.pick(activity, row);
        // Passing the choice as both position and id selects that option in the single-choice
        // list.
        dialog().getListView().performItemClick(null, choice, choice);
        Host.idle();
    }

    @Test
    public void alignModeDirectionSwitchesRowsReadingsAndSubtitle() {
        ActivityMain activity = Host.start();
        Host.fix(activity, 55.0304, 82.9247, 12);

        // Row 3 opens the align mode dialog, and choice 1 switches to direction mode.
        choose(activity, 3L, 1);

        assertEquals(1, AppSettings.getInstance().getAlignMode());
        assertTrue(Host.hasRow(activity, 5L));
        assertFalse(Host.hasRow(activity, 4L));
        // In direction mode, elevation is blank and azimuth shows the stored direction, 0.00° by
        // default.
        assertEquals("", Host.text(activity, R.id.elevation));
        assertEquals("0.00°", Host.text(activity, R.id.azimuth));
        activity.onBackPressed(); // the closed drawer gives the action bar back its subtitle
        // A second of drawn frames lets the drawer's close animation finish before the subtitle is
        // read.
        Host.frames(activity, 1000);
        assertEquals("0.00°", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void satellitePickerSearchesOpensPagesAndSaves() throws Exception {
        ActivityMain activity = Host.start();
        Host.fix(activity, 55.0304, 82.9247, 12);
        Host.pick(activity, 4L);
        ListView list = dialog().findViewById(android.R.id.list);
        // Before any search text is entered, the picker lists 272 satellites.
        assertEquals(272, list.getAdapter().getCount());

        ((EditText) dialog().findViewById(android.R.id.edit)).setText("turksat");
        // The search result arrives asynchronously, so the test waits until exactly three matches
        // are listed.
        assertTrue(Host.await(() -> list.getAdapter().getCount() == 3));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Türksat 4B", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // text1 holds the display name and text_found the spelling that matched, so an unaccented
        // query finds an accented name.
        assertEquals("Turksat 4B", ((TextView) row.findViewById(R.id.text_found)).getText().toString());

        // The row's icon starts a view intent for the satellite's web page instead of selecting
        // the row.
        row.findViewById(android.R.id.icon).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.lyngsat.com/Turksat-4B.html", page.getDataString());

        // Selecting the row stores the name and position 50, closes the dialog and recomputes the
        // azimuth for the current fix.
        list.performItemClick(row, 0, 0);
        Host.idle();
        assertEquals("Türksat 4B", AppSettings.getInstance().getSatName());
        assertEquals(50, AppSettings.getInstance().getSatPosition(), 0);
        assertFalse(dialog().isShowing());
        assertEquals("218.42°", Host.text(activity, R.id.azimuth));
    }

    @Test
    public void directionIsKeptModulo360AndProjectsTheTarget() {
        ActivityMain activity = Host.start();
        Host.fix(activity, 55.0304, 82.9247, 12);
        choose(activity, 3L, 1);

        Host.pick(activity, 5L);
        EditText edit = dialog().findViewById(android.R.id.edit);
        // Negative input wraps into 0 to 360: -30 is stored as 330.
        edit.setText("-30");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        assertEquals(330, AppSettings.getInstance().getDirection(), 0);
        assertEquals("330.00°", Host.text(activity, R.id.azimuth));

        Host.pick(activity, 5L);
        edit = dialog().findViewById(android.R.id.edit);
        // 725 wraps to 5 (725 − 2·360). The IME done action commits the value just as the positive
        // button does.
        edit.setText("725");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
        assertEquals(5, AppSettings.getInstance().getDirection(), 0);
        assertEquals("5.00°", Host.text(activity, R.id.azimuth));

        // (comment already present)
        Host.pick(activity, 5L); // a cleared field leaves the direction as it was
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(5, AppSettings.getInstance().getDirection(), 0);
    }

    @Test
    public void mapTypeIsStoredOneToFourAndApplied() {
        ActivityMain activity = Host.start();
        assertEquals(4, Host.map(activity).getMapType());

        // Choice index 2 is stored as map type 3, so the stored value is the index plus one, from
        // 1 to 4. The GoogleMap receives the same number.
        choose(activity, 6L, 2);

        assertEquals(3, AppSettings.getInstance().getMapType());
        assertEquals(3, Host.map(activity).getMapType());
    }

    @Test
    public void rotationTurnsTheCameraToTheTargetAndBack() {
        ActivityMain activity = Host.start();
        Host.fix(activity, 55.0304, 82.9247, 12);

        Host.pick(activity, 7L);
        assertTrue(AppSettings.getInstance().isBearing());
        // Bearing mode turns the camera to the target azimuth, 215.19° for this fix, the same
        // figure the panel shows.
        assertEquals(215.19, Host.map(activity).getCameraPosition().bearing, 5e-3);

        Host.pick(activity, 7L);
        assertFalse(AppSettings.getInstance().isBearing());
        assertEquals(0, Host.map(activity).getCameraPosition().bearing, 0);
    }

    @Test
    public void coordinateAndLengthFormatsChangeThePanel() {
        ActivityMain activity = Host.start();
        Host.fix(activity, 55.0304, 82.9247, 12);

        // Row 9 choice 1 switches coordinates to degrees, minutes and seconds: 55.0304° gives
        // 0.0304·60 = 1.824', then 0.824·60 ≈ 49". Row 10 choice 1 switches lengths to feet: 12 m
        // becomes 12 / 0.3048 ≈ 39.4 ft.
        choose(activity, 9L, 1);
        choose(activity, 10L, 1);

        assertEquals("55°1'49\"", Host.text(activity, R.id.latitude));
        assertEquals("39.4 ft", Host.text(activity, R.id.accuracy));
    }
}
