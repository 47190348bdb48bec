// Stand-in for the maps SDK's map: keeps the map type, camera and UI settings, and hands out the
// overlays it adds. Camera animations end at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private int mapType = 1;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMapLongClickListener longClickListener;

    /**
     * Unlike the real map, a long press here always hands the listener the camera target rather
     * than the point that was touched.
     */
    boolean longPress() {
        if (longClickListener == null) {
            return false;
        }
        longClickListener.onMapLongClick(camera.target);
        return true;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    /**
     * onCancel is never called here, whereas the real map calls it when an animation is stopped or
     * replaced before it ends.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.longClickListener = listener;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }
}
