/*
 * Covers the opinion prompt and the website and support rows as a user meets them. The prompt's
 * start counter is stored in the shared_preferences_rate file under run_count, which runCount
 * reads. startShowsPrompt starts a new ActivityMain and compares the latest dialog before and
 * after to tell whether that start asked. A prompt is two dialogs in a row, and the second
 * dialog's positive button leads to the store, a browser or the feedback screen.
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lantevo.finder.director.v3.ActivityFeedback;
import com.lantevo.finder.director.v3.RatePrompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Rate prompt, website and developer jobs, from ActivityMain. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsShadowLocationManager.class)
public class PromptJobsTest {

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        Host.idle();
    }

    private static int runCount() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences_rate", Context.MODE_PRIVATE)
                .getInt("run_count", 0);
    }

    /** Starts ActivityMain and tells whether it showed the opinion prompt. */
    private static AlertDialog startShowsPrompt() {
        Dialog before = ShadowDialog.getLatestDialog();
        Host.start();
        Dialog after = ShadowDialog.getLatestDialog();
        // Only a new dialog that is still showing counts as the prompt; an old or dismissed one
        // gives null.
        return after != before && after.isShowing() ? (AlertDialog) after : null;
    }

    @Test
    public void drawerRowAsksAtOnceAndYesLeadsToTheStorePage() {
        ActivityMain activity = Host.start();

        Host.pick(activity, 12L);
        assertTrue(dialog().isShowing());
        // Asked from the drawer, the prompt has no neutral button, so there is no way to postpone
        // or stop asking.
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.lantevo.finder.director", store.getDataString());
        // Asking from the drawer adds nothing to the start count, which stays at the one start
        // above.
        assertEquals(1, runCount());

        // with no store app, only a browser, the web page opens instead
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Calling showRatePrompt with true shows the prompt at once, as the drawer row does.
        RatePrompt.showRatePrompt(activity, true);
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.lantevo.finder.director",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noLeadsToTheFeedbackScreenAndStopsAsking() {
        ActivityMain activity = Host.start();
        Host.pick(activity, 12L);

        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);

        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFeedback.class.getName(), feedback.getComponent().getClassName());
        // The label extra tells the feedback screen that the request came from the drawer.
        assertEquals("from drawer - ", feedback.getStringExtra("label"));
        // After a No, five further starts show nothing, including the sixth that would otherwise
        // ask. The count stays at 1.
        for (int run = 2; run <= 6; run++) {
            assertEquals(null, startShowsPrompt());
        }
        assertEquals(1, runCount());
    }

    @Test
    public void thirdAndSixthStartsAskAndTheSixthCanStopAsking() {
        // The first two starts stay silent, and the third asks with a neutral button that
        // postpones.
        assertEquals(null, startShowsPrompt());
        assertEquals(null, startShowsPrompt());
        AlertDialog third = startShowsPrompt();
        assertEquals("Not now", third.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        third.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(null, startShowsPrompt());
        assertEquals(null, startShowsPrompt());

        // After postponing, the count keeps rising, and the sixth start asks again, this time
        // offering to stop asking.
        AlertDialog sixth = startShowsPrompt();
        assertEquals("Don't ask again", sixth.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        sixth.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();

        // After stopping, the seventh start is silent and the count stays at 6.
        assertEquals(null, startShowsPrompt());
        assertEquals(6, runCount());
    }

    @Test
    public void forcedPromptCountsNothing() {
        ActivityMain activity = Host.start();
        Dialog before = ShadowDialog.getLatestDialog();

        // Two forced prompts both show dialogs but leave run_count at the single start.
        RatePrompt.showRatePrompt(activity, true);
        RatePrompt.showRatePrompt(activity, true);

        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(1, runCount());
    }

    @Test
    public void websiteRowOpensTheWebPage() {
        ActivityMain activity = Host.start();

        Host.pick(activity, 13L);

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://developer.example/index.php/android/satfinder", web.getDataString());
    }

    @Test
    public void developerRowWritesToSupport() {
        ActivityMain activity = Host.start();

        Host.pick(activity, 14L);
        // The support row first shows a dialog, and its positive button opens the chooser.
        answer(DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps an ACTION_SENDTO email whose mailto part gives the support address,
        // with the subject preset.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@developer.example", email.getData().getSchemeSpecificPart());
        assertEquals("Satfinder support", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
    }
}
