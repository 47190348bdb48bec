/*
 * Stands in for LocationManager's GpsStatus listener calls in the tests that list it under
 * @Config(shadows). Registration succeeds as long as the application's targetSdkVersion is at most
 * Build.VERSION_CODES.R, whatever the emulated level. Added and removed listeners live in one
 * insertion-ordered set, guarded by its own lock, and getLegacyGpsStatusListeners hands out a
 * snapshot of it.
 */
package com.lantevo.finder.director;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import java.util.LinkedHashSet;
import java.util.Set;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric 4.18.1's ShadowLocationManager throws UnsupportedOperationException from
 * addGpsStatusListener whenever the emulated API level is > 30, whatever the app's targetSdkVersion.
 * The real framework only throws when targetSdkVersion > 30 (compat change BLOCK_GPS_STATUS_USAGE).
 * This shadow mimics the real behaviour.
 */
@Implements(LocationManager.class)
public class LegacyGpsShadowLocationManager extends ShadowLocationManager {
    /**
     * Keeps insertion order and collapses duplicates, so adding the same listener twice registers
     * it once.
     */
    private final Set<GpsStatus.Listener> legacyListeners = new LinkedHashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // Reads the application's target, not the running API level, so an app targeting 30 or
        // lower passes on any emulated level.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
        synchronized (legacyListeners) {
            legacyListeners.add(listener);
        }
        // Reports true even when the listener was already present.
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        synchronized (legacyListeners) {
            legacyListeners.remove(listener);
        }
    }

    public Set<GpsStatus.Listener> getLegacyGpsStatusListeners() {
        synchronized (legacyListeners) {
            // Returns a copy, so callers can iterate while other threads add or remove listeners.
            return new LinkedHashSet<>(legacyListeners);
        }
    }
}
