/*
 * Shows the user's location fix, an optional dish location and a target point on a Google map, and
 * turns the camera bearing toward the target. GPS and network fixes flow through updateLocation,
 * which creates or moves myPosition, may recompute the target, updates the panel readings and
 * re-aims the camera. The target is either an equator point at the configured satellite longitude
 * (align mode 0) or a point 1000000 units along the configured direction from the dish or the user
 * (align mode 1), and both other positions hold it as their reference. onMapReady creates the
 * LocationManager and adds overlays for restored positions, so location updates depend on that
 * callback having run. The three positions are snapshotted to a bundle on pause and restored in
 * onActivityCreated.
 */
package com.lantevo.finder.director;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lantevo.finder.director.geo.GeodesicCalculator;
import com.lantevo.finder.director.v3.AppSettings;
import com.lantevo.finder.director.v3.LocationTracker;
import com.lantevo.finder.director.v3.Vibration;

public class MapFragment extends Fragment implements OnMapReadyCallback {

	/**
	 * Key prefixes for the three positions; Position.saveToBundle appends its own suffixes, so all
	 * three can share one bundle.
	 */
	private static final String KEY_POS_TARGET = "fragment_map_target";
	private static final String KEY_POS_MY = "fragment_map_my";
	private static final String KEY_POS_DISH = "fragment_map_dish";

	private Context context;
	private LocationManager locationManager;

	/**
	 * Null until onMapReady; animateBearing and saveCameraPosition have to cope with that.
	 */
	private GoogleMap map;
	private UiSettings uiSettings;

	/**
	 * Reference point for both other positions' bearing and direction line; stays null until
	 * updateTarget has a source to build it from.
	 */
	private Position targetPosition;
	private Position myPosition;
	private Position dishPosition;

	private Panel panel;

	private LocationTracker locationTracker;
	/**
	 * Set by saveState and never cleared, so after the first pause onSaveInstanceState reuses the
	 * snapshot already taken.
	 */
	private boolean stateSaved = false;
	/**
	 * Set when the first fix creates myPosition; refreshPosition consumes it once to center the
	 * camera.
	 */
	private boolean centerOnNextFix = false;
	/**
	 * Set before a bearing animation starts and cleared in both of its callbacks, so only one runs
	 * at a time.
	 */
	private boolean bearingAnimating = false;

	/**
	 * Latest snapshot from saveState, merged into the outgoing state bundle.
	 */
	private Bundle stateBundle;

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.context = getActivity();

		assert getView() != null;

		locationTracker = new LocationTracker(getContext());

		panel = getView().findViewById(R.id.panel);
		initMap();

		// fromBundle returns null for any key that was never saved, so each position may stay
		// null; restored positions have no overlays until onMapReady adds them.
		if (savedInstanceState != null) {
			Bundle bundle = new Bundle(savedInstanceState);
			targetPosition = Position.fromBundle(bundle, MapFragment.KEY_POS_TARGET);
			myPosition = Position.fromBundle(bundle, MapFragment.KEY_POS_MY);
			dishPosition = Position.fromBundle(bundle, MapFragment.KEY_POS_DISH);

			panel.setMyPosition(myPosition);
			panel.setDishPosition(dishPosition);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If no pause has taken a snapshot yet, take one now so the positions still reach
		// outState.
		if (!stateSaved) {
			saveState();
		}
		if (stateBundle != null) {
			outState.putAll(stateBundle);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The snapshot must come first: disabling updates removes myPosition from the map and
		// nulls it, so saving afterwards would lose the user's fix.
		saveState();
		setLocationUpdates(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// applySettings uses panel, map and locationManager, which may not be ready yet; any
		// exception is dropped.
		try {
			applySettings();
		} catch (Exception e) {
		}
	}

	/**
	 * Forwards GPS fixes; when the GPS provider is switched off it falls back to network updates
	 * with the same 100 ms / 1 m thresholds.
	 */
	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) {
		}

		@Override
		public void onProviderEnabled(String s) {
		}

		@Override
		public void onProviderDisabled(String s) {
			if (s.equals(LocationManager.GPS_PROVIDER)) {
				if (ActivityCompat
						.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat
						.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, networkListener);
				}
			}
		}
	};

	/**
	 * Network fixes run alongside GPS until the first GPS fix removes this listener.
	 */
	private final LocationListener networkListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle) {
		}

		@Override
		public void onProviderEnabled(String s) {
		}

		@Override
		public void onProviderDisabled(String s) {
		}
	};

	private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			try {
				switch (event) {
				case GpsStatus.GPS_EVENT_STOPPED:
					Log.v("A##", "stopped");
					break;

				case GpsStatus.GPS_EVENT_FIRST_FIX:
					// GPS has a fix, network updates are no longer needed
					if (ActivityCompat
							.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat
							.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						locationManager.removeUpdates(networkListener);
					}
					break;
				}
			} catch (Exception e) {
				// Any failure is reported as an analytics error event whose action includes the
				// event code.
				App.getInstance().getTracker()
						.send(new HitBuilders.EventBuilder().setCategory("error").setAction("FragmentMap.onGpsStatusChanged( int " + event + " )").setLabel(e.getMessage()).build());
			}
		}
	};

	private void updateLocation(Location location) {

		// The tracker receives every fix, even one the try block below drops.
		getLocationTracker().updateLocation(location);

		// getResources throws IllegalStateException when the fragment has no context; that fix is
		// then not shown.
		try {
			// On the first fix, create myPosition with marker, line and circle, aim it at the
			// target, hide its line if a dish is already placed, and schedule one camera
			// centering.
			if (this.myPosition == null) {
				this.myPosition = new Position(location, this.map, getResources().getDisplayMetrics().density);
				this.myPosition.setReference(targetPosition);
				if (dishPosition != null) {
					this.myPosition.hideDirectionLine();
				}
				panel.setMyPosition(myPosition);
				centerOnNextFix = true;
			} else {
				myPosition.updateFromLocation(location);
			}
			// In align mode 1 the target is derived from the dish or user location, so each fix
			// recomputes it.
			if (AppSettings.getInstance().getAlignMode() == 1) {
				updateComputedTarget();
			}
			refreshPosition();
		} catch (IllegalStateException e) {
		}
	}

	private void setLocationUpdates(boolean enable) {

		// Both branches need fine or coarse permission; without either, nothing is started or
		// stopped.
		if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat
				.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			if (enable) {
				try {
					// A failure here is ignored so the network request below still runs.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, gpsListener);
				} catch (Exception e) {
					// Does nothing.
				}
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, networkListener);
				locationManager.addGpsStatusListener(gpsStatusListener);

			} else {
				try {
					locationManager.removeUpdates(gpsListener);
				} catch (Exception e) {
					// Does nothing.
				}
				try {
					locationManager.removeUpdates(networkListener);
				} catch (Exception e) {
					// Does nothing.
				}
				try {
					locationManager.removeGpsStatusListener(gpsStatusListener);
				} catch (Exception e) {
					// Does nothing.
				}

				// Disabling also drops the user's position, so the next fix recreates it and
				// re-centers the camera.
				if (myPosition != null) {
					myPosition.clearFromMap();
					myPosition = null;
				}
			}
		}
	}

	// Google map is ready...
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		uiSettings = map.getUiSettings();
		map.setMapType(AppSettings.getInstance().getMapType());

		// Restores the camera saved in onDestroy.
		CameraPosition position = AppSettings.getInstance().getCameraPosition();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(position));

		// set up listeners
		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng latLng) {
				fixDish(latLng);
			}
		});

		assert getView() != null;
		getView().findViewById(R.id.btn_mylocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				centerOnLocation();
			}
		});
		getView().findViewById(R.id.btn_mylocation).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Assumes the host activity is ActivityMain.
				ActivityMain activity = (ActivityMain) getActivity();
				activity.toggleGps();
				return true;
			}
		});

		// Positions restored from the bundle get their overlays now that a map exists: a marker,
		// line and circle for the user, a line and circle for the dish.
		if (myPosition != null) {
			myPosition.setReference(targetPosition);
			myPosition.showOnMap(map, getResources().getDisplayMetrics().density);
			if (dishPosition != null) {
				myPosition.hideDirectionLine();
			}
		}

		if (dishPosition != null) {
			dishPosition.setReference(targetPosition);
			dishPosition.addToMap(map, getResources().getDisplayMetrics().density);
		}

		updateTarget();

		// Must come before applySettings, which requests location updates through this manager.
		initLocationManager();

		refreshPosition();

		applySettings();

		// Also turns rotation and the compass back off.
		enableGestures();
	}

	public void fixDish(LatLng latLng) {
		// Logs an analytics event; with GPS on, the pressed point is ignored and the dish goes to
		// the current fix.
		App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("user fixed dish events")
				.setAction(AppSettings.getInstance().isGpsEnabled() ? "online" : "offline")
				.setLabel(AppSettings.getInstance().getSatName() + " " + AppSettings.getInstance().getSatPosition())
				.build());
		if (AppSettings.getInstance().isGpsEnabled()) {
			setDishAtMyLocation();
		} else {
			placeDish(latLng);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Persisted so onMapReady can restore the camera next time.
		saveCameraPosition();
	}

	LocationTracker getLocationTracker() {
		return locationTracker;
	}

	void applySettings() {
		// Starts or stops location updates, recomputes the target, re-aims the bearing and
		// refreshes the panel; the map type is set only when it differs.
		setLocationUpdates(AppSettings.getInstance().isGpsEnabled());
		updateTarget();
		updateBearing();
		panel.refresh();
		if (map != null && map.getMapType() != AppSettings.getInstance().getMapType()) {
			map.setMapType(AppSettings.getInstance().getMapType());
		}
	}

	void updateBearing() {
		animateBearing(getTargetBearing());
	}

	private void saveState() {
		// A fresh bundle each time, so a position that became null is not carried over from an
		// earlier snapshot.
		stateBundle = new Bundle();
		if (targetPosition != null) {
			targetPosition.saveToBundle(stateBundle, KEY_POS_TARGET);
		}
		if (myPosition != null) {
			myPosition.saveToBundle(stateBundle, KEY_POS_MY);
		}
		if (dishPosition != null) {
			dishPosition.saveToBundle(stateBundle, KEY_POS_DISH);
		}
		stateSaved = true;
	}

	private void saveCameraPosition() {
		try {
			// map is null when destroyed before onMapReady; the resulting NullPointerException is
			// ignored.
			AppSettings.getInstance().saveCameraPosition(map.getCameraPosition());
		} catch (NullPointerException e) {
			// Does nothing.
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void initMap() {
		// Looks in the parent fragment manager first, then the child one; getMapAsync later calls
		// onMapReady on this fragment.
		SupportMapFragment fragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.fragment_map);
		if (fragment == null) {
			fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);
		}
		fragment.getMapAsync(this);
	}

	@SuppressWarnings({"MissingPermission"})
	private void centerOnLocation() {
		// Centers on the user's fix, else on the dish, else does nothing; gestures stay off until
		// the animation finishes or is cancelled.
		Position position = myPosition == null ? dishPosition : myPosition;
		if (position != null) {
			disableGestures();
			map.animateCamera(CameraUpdateFactory.newLatLng(position.getLatLng()), new GoogleMap.CancelableCallback() {
				@Override
				public void onCancel() {
					enableGestures();
				}

				@Override
				public void onFinish() {
					enableGestures();
				}
			});
		}
	}

	private void initLocationManager() {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void placeDish(LatLng target) {
		// Without a point, gives an error vibration and changes nothing.
		if (target == null) {
			Vibration.vibrate(getContext(), new long[] { 0, 100, 100, 100 });
			return;
		}
		boolean creating = false;
		// The first placement creates the dish with accuracy 2 and its line and circle; later ones
		// only move it.
		if (dishPosition == null) {
			creating = true;
			dishPosition = new Position(target.latitude, target.longitude, 2, map, getResources().getDisplayMetrics().density);
			panel.setDishPosition(dishPosition);

		} else {
			dishPosition.update(target.latitude, target.longitude, 2);
		}
		updateTarget();
		// Only a newly created dish animates the bearing here; moving an existing one leaves it
		// until the next fix or settings change.
		if (creating) {
			updateBearing();
		}
		panel.updateReadings();
		Vibration.vibrate(getContext(), 400);
	}

	private void updateTarget() {
		// Any align mode other than 0 or 1 leaves the target as it is.
		if (AppSettings.getInstance().getAlignMode() == 0) {
			// target is the selected satellite
			updateFixedTarget();
		} else if (AppSettings.getInstance().getAlignMode() == 1) {
			// target is computed from the configured direction
			updateComputedTarget();
		}
	}

	private void updateFixedTarget() {
		// The existing target object is reused, but setReference is still called on both positions
		// because it is what redraws their direction lines.
		if (targetPosition == null) {
			targetPosition = new Position(AppSettings.getInstance().getSatPosition(), AppSettings.getInstance().getSatName());
		} else {
			targetPosition.setLatitude(0); // equator
			targetPosition.setLongitude(AppSettings.getInstance().getSatPosition());
			targetPosition.setName(AppSettings.getInstance().getSatName());
		}
		if (dishPosition != null) {
			dishPosition.setReference(targetPosition);
		}
		if (myPosition != null) {
			myPosition.setReference(targetPosition);
		}
	}

	private void updateComputedTarget() {
		// The target is computed from the dish when one is placed, otherwise from the user; with
		// neither, the target stays unchanged.
		Position position = dishPosition == null ? myPosition : dishPosition;
		if (position != null) {
			double[] dest = GeodesicCalculator.destinationPoint(position.getLatitude(), position.getLongitude(), AppSettings.getInstance().getDirection(), 1000000);
			if (targetPosition == null) {
				targetPosition = new Position(dest[0], dest[1]);
			} else {
				targetPosition.setLatitude(dest[0]);
				targetPosition.setLongitude(dest[1]);
				// Clearing the name matters on restore: fromBundle treats a named position as an
				// equator point and drops its latitude.
				targetPosition.setName(null);
			}
			if (dishPosition != null) {
				dishPosition.setReference(targetPosition);
			}
			if (myPosition != null) {
				myPosition.setReference(targetPosition);
			}
		}
	}

	private float getTargetBearing() {
		float bearing;
		// Mode 1 uses the configured direction; otherwise the dish's bearing, then the user's,
		// then 0, where a null position throws and falls through to the next choice.
		if (AppSettings.getInstance().getAlignMode() == 1) {
			bearing = (float) AppSettings.getInstance().getDirection();
		} else {
			try {
				bearing = (float) dishPosition.getBearing();
			} catch (Exception e) {
				try {
					bearing = (float) myPosition.getBearing();
				} catch (Exception e2) {
					bearing = 0;
				}
			}
		}
		return bearing;
	}

	private void refreshPosition() {
		panel.updateReadings();
		// One-shot: the flag is cleared before centering so later fixes don't re-center.
		if (centerOnNextFix) {
			this.centerOnNextFix = false;
			centerOnLocation();
		}
		updateBearing();
	}

	void animateBearing(float to) {
		if (bearingAnimating || map == null) {
			return;
		}
		// With bearing mode on, skip when within 2 degrees (camera 179, target 180.5, difference
		// 1.5); with it off, only rotate back when the camera is not already at 0.
		if (AppSettings.getInstance().isBearing() ? Math.abs(to - map.getCameraPosition().bearing) < 2 : map.getCameraPosition().bearing == 0) {
			return;
		}
		// Gestures are off while another camera animation runs, so wait and retry every 100 ms.
		if (!uiSettings.isZoomGesturesEnabled()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateBearing();
				}
			}, 100);
			return;
		}

		bearingAnimating = true;
		disableGestures();

		CameraPosition.Builder builder = new CameraPosition.Builder(map.getCameraPosition());
		// With bearing mode off the camera is turned back to 0 instead of the target bearing.
		builder.bearing(!AppSettings.getInstance().isBearing() ? 0 : to);
		map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), new GoogleMap.CancelableCallback() {
			@Override
			public void onCancel() {
				enableGestures();
				bearingAnimating = false;
				// A cancelled animation is retried after 500 ms; a finished one is not.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						updateBearing();
					}
				}, 500);
			}

			@Override
			public void onFinish() {
				enableGestures();
				bearingAnimating = false;
			}
		});
	}

	private void setDishAtMyLocation() {
		// Needs a fix; otherwise only an error vibration.
		if (myPosition == null) {
			Vibration.vibrate(getContext(), new long[] { 0, 100, 100, 100 });
			return;
		}
		if (dishPosition == null) {
			// The dish copies the user's coordinates and reference; the user's own direction line
			// is hidden.
			dishPosition = new Position(myPosition, map, getResources().getDisplayMetrics().density);
			myPosition.hideDirectionLine();
			panel.setDishPosition(dishPosition);
		} else {
			dishPosition.setFrom(myPosition);
		}
		// Only mode 1 derives the target from the dish, so mode 0 needs no recompute.
		if (AppSettings.getInstance().getAlignMode() == 1) {
			updateTarget();
		}
		panel.updateReadings();
		Vibration.vibrate(getContext(), 400);
	}

	private void disableGestures() {
		uiSettings.setAllGesturesEnabled(false);
	}

	private void enableGestures() {
		// setAllGesturesEnabled(true) turns rotation back on, so rotation and the compass are
		// switched off again each time.
		uiSettings.setAllGesturesEnabled(true);
		uiSettings.setCompassEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
	}
}
