/*
 * Checks how the ad banner in the bottom container and drawer row 11 follow the store's billing
 * state. Each test starts ActivityMain through Host, which either binds a StoreBillingService or,
 * when given null, makes billing unbindable. The tests then read the banner's visibility, its
 * AdView child and the drawer rows. A purchase goes through request code 1001: Host.pick on row 11
 * launches an IntentSender, and callOnActivityResult hands back the store's answer. The ad-free
 * flag is read directly through AppSettings.getInstance().
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.ads.AdView;
import com.lantevo.finder.director.v3.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGpsShadowLocationManager.class)
public class BillingTest {

    private static ViewGroup bottom(ActivityMain activity) {
        return activity.findViewById(R.id.bottom);
    }

    @Test
    public void bannerShownWhenNotBought() {
        ActivityMain activity = Host.start();

        assertEquals(View.VISIBLE, bottom(activity).getVisibility());
        assertTrue(bottom(activity).getChildAt(0) instanceof AdView);
        assertTrue(Host.hasRow(activity, 11L));
    }

    @Test
    public void bannerComesAfterTenSecondsWithoutStore() {
        // With no billing service bound, the banner starts hidden. Idling the main looper for ten
        // seconds of simulated time is what makes it appear.
        ActivityMain activity = Host.start(null).get();
        assertEquals(View.GONE, bottom(activity).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(View.VISIBLE, bottom(activity).getVisibility());
    }

    @Test
    public void leavingThroughTheAdHidesTheBanner() {
        ActivityMain activity = Host.start();

        // A click on the AdView counts as leaving through the ad and hides the whole bottom
        // container, not just the AdView.
        bottom(activity).getChildAt(0).performClick();

        assertEquals(View.GONE, bottom(activity).getVisibility());
    }

    @Test
    public void cancelledPurchaseShowsError() {
        ActivityMain activity = Host.start();
        Host.pick(activity, 11L);
        // Row 11 launches the purchase flow. A result is matched to it only if it carries this
        // request code, 1001.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // A cancelled result with null data leaves the app with ads: a toast shows
        // ad_purchase_error, the flag stays off and the banner stays visible.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);

        assertEquals(activity.getString(R.string.ad_purchase_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.getInstance().isAdFree());
        assertEquals(View.VISIBLE, bottom(activity).getVisibility());
    }

    @Test
    public void purchaseHidesBannerAndBuyRow() {
        ActivityMain activity = Host.start();
        Host.pick(activity, 11L);

        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, new Intent());

        assertTrue(AppSettings.getInstance().isAdFree());
        assertEquals(View.GONE, bottom(activity).getVisibility());
        assertFalse(Host.hasRow(activity, 11L));
    }

    @Test
    public void ownedPurchaseMakesTheAppAdFreeAtStart() {
        StoreBillingService store = Host.store();
        // The product is marked owned before start, so the app has to learn of it during start-up,
        // with no purchase flow at all.
        store.markPurchased("ad_free");

        ActivityMain activity = Host.start(store).get();

        assertTrue(AppSettings.getInstance().isAdFree());
        assertEquals(View.GONE, bottom(activity).getVisibility());
        assertFalse(Host.hasRow(activity, 11L));
    }
}
