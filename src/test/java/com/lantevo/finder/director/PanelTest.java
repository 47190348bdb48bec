/*
 * Tests Panel alone, without an activity. The helper sets own and dish positions that share one
 * longitude and then refreshes, and the tests read the latitude, longitude and distance text.
 * Formats come from AppSettings, so the second test sets coordinate and length formats before
 * building its panel.
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lantevo.finder.director.v3.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The panel's coordinate and length formats. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    /**
     * Both positions share the longitude, so the distance depends only on the latitude difference.
     */
    private static Panel panel(double latitude, double longitude, double dishLatitude) {
        Panel panel = new Panel(RuntimeEnvironment.getApplication());
        panel.setMyPosition(new Position(latitude, longitude));
        panel.setDishPosition(new Position(dishLatitude, longitude));
        panel.refresh();
        return panel;
    }

    private static String text(Panel panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void decimalDegreesAndMetres() {
        Panel panel = panel(12.3456, -5.5, 12.3456);

        assertEquals("12.34560°", text(panel, R.id.latitude));
        assertEquals("-5.50000°", text(panel, R.id.longitude));
        assertEquals("0.0 m", text(panel, R.id.distance));
    }

    @Test
    public void degreesMinutesSecondsAndFeet() {
        AppSettings.getInstance().setCoordFormat(1);
        AppSettings.getInstance().setLengthFormat(1);

        // The latitude field shows the dish: 12.35458° gives 0.35458·60 ≈ 21.27', then 0.27·60 ≈
        // 16", so 12°21'16". The 0.00898° gap is 993.4 m, which is 3259.2 ft.
        Panel panel = panel(12.3456, -5.5, 12.35458);

        assertEquals("12°21'16\"", text(panel, R.id.latitude));
        assertEquals("-5°30'0\"", text(panel, R.id.longitude));
        assertEquals("3259.2 ft", text(panel, R.id.distance));
    }
}
