/*
 * Runs the app and ActivityFeedback against a SatelliteServer that starts before each test on port
 * 443 and stops after it. The keystore path comes from the system property
 * satfinder.server.keystore. The tests read the server's requests and feedback lists to see what
 * the app sent, and set its version field to choose the answer to the version request. Background
 * work is awaited through Host.await. Where the check is that nothing more arrives, Thread.sleep
 * and Host.idle give it time instead.
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.lantevo.finder.director.v3.ActivityFeedback;
import com.lantevo.finder.director.v3.Satellite;
import com.lantevo.finder.director.v3.SatelliteDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import satfinder.SatelliteServer;

/** Satellite-list update and feedback against the server replacement on satfinder-app.example. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsShadowLocationManager.class)
public class ServerJobsTest {
    /**
     * This is null once a test has stopped the server itself, so stopServer does not stop it
     * again.
     */
    private SatelliteServer server;

    @Before
    public void startServer() throws Exception {
        server = SatelliteServer.start(System.getProperty("satfinder.server.keystore"), 443);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Scans the picker's adapter by name, so its items must be Satellite objects.
     */
    private static boolean lists(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Satellite) list.getAdapter().getItem(i)).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void dailyUpdateLandsInThePickerOncePerDay() throws Exception {
        final ActivityMain activity = Host.start();
        // Expects two requests, a version and then the list, and one row more than the 272 seeded.
        // The next test shows that the list request depends on the version answer.
        assertTrue(Host.await(() -> server.requests.size() == 2
                && SatelliteDatabase.loadSatellites(activity).size() == 273));

        Host.pick(activity, 4L);
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertTrue(lists(list, "Express AMU3"));
        assertTrue(!lists(list, "Express AM44"));

        // A second start must not ask again. After the sleep and Host.idle have let any request
        // arrive, the count is still 2.
        Host.start();
        Thread.sleep(500);
        Host.idle();
        assertEquals(2, server.requests.size());
    }

    @Test
    public void versionThatIsNotANumberFetchesNoList() throws Exception {
        // The trailing newline makes the answer not a number, so only the version request is made
        // and the 272 seeded rows stay.
        server.version = "2018020100\n";
        final ActivityMain activity = Host.start();
        assertTrue(Host.await(() -> server.requests.size() == 1));
        Thread.sleep(500);
        Host.idle();
        assertEquals(1, server.requests.size());
        assertEquals(272, SatelliteDatabase.loadSatellites(activity).size());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edit_from)).setText("me@example.test");
        ((EditText) feedback.findViewById(R.id.edit_message)).setText("The dish is aimed");

        feedback.findViewById(R.id.fab).performClick();

        // The activity closes on the click, but the thank-you toast arrives later, hence the
        // await.
        assertTrue(feedback.isFinishing());
        final String thanks = feedback.getString(R.string.thank_you);
        assertTrue(Host.await(() -> thanks.equals(ShadowToast.getTextOfLatestToast())));
        JSONObject sent = new JSONObject(server.feedback.get(0));
        assertEquals("me@example.test", sent.getString("author"));
        assertEquals("The dish is aimed", sent.getString("feedback"));
    }

    @Test
    public void feedbackWithTheServerDownShowsTheError() throws Exception {
        // With the server gone the send fails, and clearing the field keeps stopServer from
        // stopping it twice.
        server.stop();
        server = null;
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edit_message)).setText("Hello");

        feedback.findViewById(R.id.fab).performClick();

        final String error = feedback.getString(R.string.rate_error_sending_report);
        assertTrue(Host.await(() -> error.equals(ShadowToast.getTextOfLatestToast())));
    }
}
