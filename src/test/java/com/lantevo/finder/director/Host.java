/*
 * Plays the device's part around ActivityMain. It grants location permissions, binds or refuses
 * the billing service, and builds and starts the activity. Its helpers then tap drawer rows, read
 * panel text, reach the map, feed GPS fixes and advance time. Almost every helper ends with
 * idle(), so work the app posts to the main looper has run before the caller asserts. The class
 * keeps no state of its own; only static calls are used.
 */
package com.lantevo.finder.director;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** The host's part, as a device does it: permission, the store's billing service, the start. */
final class Host {
    /**
     * start() either makes this bind action unbindable or maps it, restricted to the store
     * package, to a component and service.
     */
    static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Builds a new StoreBillingService on the test application on every call, so each start gets
     * its own instance unless one is passed in.
     */
    static StoreBillingService store() {
        return new StoreBillingService(RuntimeEnvironment.getApplication());
    }

    /** Starts ActivityMain with location granted and the given store bound (null: no store). */
    static ActivityController<ActivityMain> start(StoreBillingService store) {
        Application app = RuntimeEnvironment.getApplication();
        // null models a device without the store: binding the action fails, and the banner test
        // relies on that to reach its ten-second fallback.
        if (store == null) {
            shadowOf(app).declareActionUnbindable(BILLING_ACTION);
        } else {
            // The mapped intent carries both action and package, so only a bind that names the
            // same action and package reaches the given service.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(BILLING_ACTION).setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "InAppBillingService"), store);
        }
        // Both location permissions are granted before setup() runs the activity's create, start
        // and resume.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        return controller;
    }

    static ActivityMain start() {
        return start(store()).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the drawer row with this item id, as a tap on it does. */
    static void pick(ActivityMain activity, long itemId) {
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // Rows are found by item id rather than position, because positions shift when align mode
        // or ad-free status changes the list.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == itemId) {
                drawer.performItemClick(null, i, itemId);
                idle();
                return;
            }
        }
        // A missing row fails the test at once instead of clicking nothing.
        throw new AssertionError("no drawer row " + itemId);
    }

    static String text(ActivityMain activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean hasRow(ActivityMain activity, long itemId) {
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == itemId) {
                return true;
            }
        }
        return false;
    }

    static SupportMapFragment mapFragment(ActivityMain activity) {
        // The map fragment sits inside the app's MapFragment in the container, as a child fragment
        // with id fragment_map.
        MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.fragment_map);
    }

    /** The map that the map stand-in hands to the app. */
    static GoogleMap map(ActivityMain activity) {
        // A one-element array lets the callback hand the map back. idle() runs the posted callback
        // before the array is read.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    /** Draws the screen frame by frame for the given time, as the display drives animations. */
    static void frames(android.app.Activity activity, int millis) {
        android.view.View decor = activity.getWindow().getDecorView();
        // A bitmap the size of the decor view gives draw() a real canvas to render onto.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo");
        // Each step is 16 ms, about 60 frames a second, so 1000 ms runs 63 draws (0 to 992).
        for (int time = 0; time < millis; time += 16) {
            // the frame time that the display's view root hands to animations
            org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
            decor.draw(canvas);
            // Advancing the looper clock between draws lets animations see time pass and lets
            // posted callbacks run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** Hands the app a GPS fix, as the device's receiver does. */
    static void fix(android.app.Activity activity, double latitude, double longitude, float accuracy) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        // Time moves on before the clocks are read below, so consecutive fixes carry later
        // timestamps.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a fix a second
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager delivers the fix to the app's registered listeners.
        shadowOf((android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        idle();
    }

    /** Volley answers through the main looper: idle it until the condition holds or 10 s pass. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock rather than the looper's clock, and the loop sleeps 20
        // ms between idles so work from other threads has time to arrive.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
        // The condition is read once more, so a result that lands right at the deadline still
        // counts.
        return condition.getAsBoolean();
    }

    private Host() {
    }
}
