/*
 * Starts the app through Host.start and checks what the first screen wires up: a DrawerAdapter
 * with item ids from 1 to 14, the location button's click listener and the GPS field's text.
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsShadowLocationManager.class)
public class StartTest {

    @Test
    public void startShowsDrawerMapAndPanel() {
        ActivityMain activity = Host.start();

        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        assertTrue(drawer.getAdapter() instanceof DrawerAdapter);
        assertEquals(1L, drawer.getAdapter().getItemId(0));
        assertEquals(14L, drawer.getAdapter().getItemId(drawer.getAdapter().getCount() - 1));
        // onMapReady wires the location button
        assertTrue(activity.findViewById(R.id.btn_mylocation).hasOnClickListeners());
        // Nothing is stored here, and AppSettingsTest shows that isGpsEnabled defaults to true.
        assertEquals("GPS enabled", ((TextView) activity.findViewById(R.id.GPS)).getText().toString());
    }
}
