// Stand-in for the maps SDK's gesture and control switches. Only the gesture state is kept, as the
// app reads it back to tell a running camera animation; compass and rotation have no renderer here.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean gestures = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }

    /**
     * Reads the one all-gestures switch; the real class keeps zoom apart.
     */
    public boolean isZoomGesturesEnabled() {
        return gestures;
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
