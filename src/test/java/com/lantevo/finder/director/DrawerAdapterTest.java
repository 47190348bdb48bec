/*
 * Checks DrawerAdapter's rows, read as item ids, before and after AppSettings changes. The adapter
 * is built on the bare application with no activity. refresh() must be called to rebuild the rows
 * after settings change. Rows with id 0 are separators that report not enabled, as the check at
 * index 1 shows.
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lantevo.finder.director.v3.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's rows for each align mode and for ad-free users. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAdapterTest {

    /**
     * Collects getItemId for every position so the whole row order can be compared in one
     * assertion.
     */
    private static long[] ids(DrawerAdapter adapter) {
        long[] ids = new long[adapter.getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = adapter.getItemId(i);
        }
        return ids;
    }

    @Test
    public void rowsFollowTheSettings() {
        DrawerAdapter adapter = new DrawerAdapter(RuntimeEnvironment.getApplication());
        // With default settings, row 4 sits in the align slot and the ad row 11 comes before rows
        // 12 to 14.
        assertArrayEquals(new long[] {1, 0, 2, 0, 3, 4, 0, 6, 7, 9, 10, 0, 11, 12, 13, 14}, ids(adapter));
        assertEquals("Express AM6", ((DrawerAdapter.TwoLineItem) adapter.getItemAt(5)).getSubtitle());
        assertEquals("Hybrid", ((DrawerAdapter.TwoLineItem) adapter.getItemAt(7)).getSubtitle());
        assertFalse(adapter.isEnabled(1));

        // Align mode 1 swaps row 4 for row 5, whose subtitle shows the direction to two decimals:
        // 123.456 gives 123.46°. Map type 1 shows Normal, and setAdFree drops row 11.
        AppSettings.getInstance().setAlignMode(1);
        AppSettings.getInstance().setDirection(123.456);
        AppSettings.getInstance().setGpsEnabled(false);
        AppSettings.getInstance().setMapType(1);
        AppSettings.getInstance().setAdFree();
        adapter.refresh();

        assertArrayEquals(new long[] {1, 0, 2, 0, 3, 5, 0, 6, 7, 9, 10, 0, 12, 13, 14}, ids(adapter));
        assertEquals("123.46°", ((DrawerAdapter.TwoLineItem) adapter.getItemAt(5)).getSubtitle());
        // Index 2 is a CheckItem whose checked state follows setGpsEnabled.
        assertFalse(((DrawerAdapter.CheckItem) adapter.getItemAt(2)).isChecked());
        assertEquals("Normal", ((DrawerAdapter.TwoLineItem) adapter.getItemAt(7)).getSubtitle());
    }
}
