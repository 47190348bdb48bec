/*
 * Holds a geographic point with accuracy, altitude and an optional name, the map overlays drawn
 * for it, and a reference position it points toward. addToMap draws a direction line and accuracy
 * circle, and showOnMap adds a marker as well. update, updateFromLocation, setFrom and
 * setReference redraw them through refreshOverlays, while setLatitude and setLongitude alone do
 * not. Bearing, magnetic bearing, elevation and hour angle are measured against the reference and
 * are 0 without one. State is written to and read from a bundle under a caller-chosen key prefix.
 */
package com.lantevo.finder.director;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lantevo.finder.director.geo.GeodesicCalculator;

import java.util.ArrayList;
import java.util.List;

public class Position {

	private double latitude;
	private double longitude;
	private float accuracy;
	private double altitude;
	private String name;

	/**
	 * The point this one aims at; set through setReference so the line is redrawn.
	 */
	private Position reference;
	private Circle accuracyCircle = null;
	private Marker marker = null;
	private Polyline line = null;

	private boolean directionHidden = false;

	/**
	 * Creates a position and adds its direction line and accuracy circle to the map.
	 */
	public Position(double latitude, double longitude, float accuracy, GoogleMap map, float density) {
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.setAccuracy(accuracy);
		this.addToMap(map, density);
	}

	/**
	 * Creates a position from restored values; the altitude is not stored.
	 */
	private Position(double latitude, double longitude, float accuracy, double altitude) {
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.setAccuracy(accuracy);
	}

	/**
	 * Creates a position from a location fix and shows it on the map with a marker.
	 */
	public Position(Location location, GoogleMap map, float density) {
		this.setLatitude(location.getLatitude());
		this.setLongitude(location.getLongitude());
		this.setAccuracy(location.getAccuracy());
		this.setAltitude(location.getAltitude());
		this.showOnMap(map, density);
	}

	/**
	 * Copies a position, adds it to the map and keeps its reference.
	 */
	public Position(Position position, GoogleMap map, float density) {
		this.setLatitude(position.getLatitude());
		this.setLongitude(position.getLongitude());
		this.setAccuracy(position.getAccuracy());
		this.setAltitude(position.getAltitude());
		this.addToMap(map, density);
		this.setReference(position.getReference());
	}

	/**
	 * Creates a named position on the equator.
	 */
	public Position(double longitude, String title) {
		this.setLatitude(0); // equator
		this.setLongitude(longitude);
		this.setName(title);
	}

	/**
	 * Creates a position without map overlays.
	 */
	public Position(double latitude, double longitude) {
		this.setLatitude(latitude);
		this.setLongitude(longitude);
	}

	/**
	 * Use this method to construct instance from bundle with given key.
	 */
	static Position fromBundle(Bundle bundle, String key) {
		Position position = null;
		// The presence of the longitude key alone marks a saved position.
		if (bundle.containsKey(key + "_position_lon")) {

			String name = bundle.getString(key + "_position_name");
			double lat = bundle.getDouble(key + "_position_lat", Double.NaN);
			double lng = bundle.getDouble(key + "_position_lon", Double.NaN);
			float acc = bundle.getFloat(key + "_position_acc", Float.NaN);
			double alt = bundle.getDouble(key + "_position_alt", Double.NaN);

			// A named position is rebuilt on the equator from its longitude; the stored latitude
			// and accuracy are unused.
			if (name != null) {
				position = new Position(lng, name);
			} else {
				position = new Position(lat, lng, acc, alt);
			}
		}
		return position;
	}

	private double toRadians(double deg) {
		return deg * Math.PI / 180;
	}

	private double toDegrees(double rad) {
		return rad * 180 / Math.PI;
	}

	/**
	 * Each overlay is null-checked, so this is safe before any were added; the line runs from this
	 * point to the reference, or is a single point without one.
	 */
	private void refreshOverlays() {
		if (this.marker != null) {
			this.marker.setPosition(this.getLatLng());
		}

		if (accuracyCircle != null) {
			this.accuracyCircle.setCenter(this.getLatLng());
			this.accuracyCircle.setRadius(this.getAccuracy());
		}

		if (line != null) {
			List<LatLng> points = new ArrayList<>();
			points.add(getLatLng());
			if (getReference() != null) {
				points.add(getReference().getLatLng());
			}
			line.setPoints(points);
		}
	}

	private boolean isDirectionHidden() {
		return this.directionHidden;
	}

	private Position getReference() {
		return this.reference;
	}

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	void update(double latitude, double longitude, float accuracy) {
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		this.setAccuracy(accuracy);
		refreshOverlays();
	}

	public void updateFromLocation(Location location) {
		this.setLatitude(location.getLatitude());
		this.setLongitude(location.getLongitude());
		this.setAccuracy(location.getAccuracy());
		this.setAltitude(location.getAltitude());
		refreshOverlays();
	}

	public void saveToBundle(Bundle bundle, String key) {
		bundle.putString(key + "_position_name", getName());
		bundle.putDouble(key + "_position_lat", getLatitude());
		bundle.putDouble(key + "_position_lon", getLongitude());
		bundle.putFloat(key + "_position_acc", getAccuracy());
		bundle.putDouble(key + "_position_alt", getAltitude());
		bundle.putBoolean(key + "_position_direction_hidden", isDirectionHidden());
	}

	/**
	 * The line starts with only this point until refreshOverlays adds the reference; width is the
	 * density with a floor of 2 (1.5 gives 2, 3 gives 3); no marker is added.
	 */
	void addToMap(GoogleMap map, float density) {
		line = map.addPolyline(new PolylineOptions()
				.add(this.getLatLng())
				.color(0xffff0000)
				.width((density < 2) ? 2 : density)
				.geodesic(true));

		accuracyCircle = map.addCircle(new CircleOptions()
				.center(this.getLatLng())
				.radius(this.getAccuracy())
				.strokeColor(0x00000000)
				.fillColor(0x32ff0000));
	}

	void setFrom(Position position) {
		this.setLatitude(position.getLatitude());
		this.setLongitude(position.getLongitude());
		this.setAccuracy(position.getAccuracy());
		this.setAltitude(position.getAltitude());
		refreshOverlays();
	}

	double getLatitude() {
		return latitude;
	}

	void showOnMap(GoogleMap map, float density) {

		// Two identical points give the line a drawable shape before a reference is known;
		// refreshOverlays replaces them.
		line = map.addPolyline(new PolylineOptions()
				.add(this.getLatLng())
				.add(this.getLatLng())
				.color(0xffff0000)
				.width((density < 2) ? 2 : density)
				.geodesic(true));

		accuracyCircle = map.addCircle(new CircleOptions()
				.center(this.getLatLng())
				.radius(this.getAccuracy())
				.strokeColor(0x00000000)
				.fillColor(0x320000ff));

		marker = map.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(this.getLatLng())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.me)));
	}

	double getLongitude() {
		return longitude;
	}

	public double bearingTo(Position p2) {
		double[] result = GeodesicCalculator.inversePoint(this.getLatitude(), this.getLongitude(), p2.getLatitude(), p2.getLongitude());
		// The second element of the inverse result is used as the bearing and mapped into 0 to
		// 360, e.g. -30 becomes 330.
		return result[1] >= 0 ? result[1] : result[1] + 360;
	}

	void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	double magneticBearingTo(Position p2) {
		// Declination depends on this point's latitude, longitude, altitude and the current time.
		GeomagneticField gmf = new GeomagneticField((float) getLatitude(),
				(float) getLongitude(),
				(float) getAltitude(),
				System.currentTimeMillis());
		double bearing = this.bearingTo(p2);
		// East declination is positive, so subtracting it converts true to magnetic: true 5 with
		// declination 10 gives -5, then 355.
		bearing -= gmf.getDeclination();
		if (bearing < 0) {
			bearing += 360;
		} else if (bearing > 360) {
			bearing -= 360;
		}
		return bearing;
	}

	private void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	float getAccuracy() {
		return accuracy;
	}

	void setReference(Position reference) {
		this.reference = reference;
		refreshOverlays();
	}

	double getAltitude() {
		return altitude;
	}

	private void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void clearFromMap() {
		if (line != null) {
			line.remove();
		}
		if (marker != null) {
			marker.remove();
		}
		if (accuracyCircle != null) {
			accuracyCircle.remove();
		}
		// The overlays are removed but their fields stay set; the coordinates become NaN.
		setLatitude(Double.NaN);
		setLongitude(Double.NaN);
		setAccuracy(Float.NaN);
	}

	public LatLng getLatLng() {
		return new LatLng(getLatitude(), getLongitude());
	}

	public void hideDirectionLine() {
		line.setColor(0x00000000);
		directionHidden = true;
	}

	public double getBearing() {
		return (reference == null) ? 0 : this.bearingTo(reference);
	}

	public double getMagneticBearing() {
		return (reference == null) ? 0 : this.magneticBearingTo(reference);
	}

	public double getElevation() {
		if (reference == null) {
			return 0;
		}

		// ha is the longitude difference to the reference in radians.
		double ha = toRadians(getLongitude()) - toRadians(reference.getLongitude());
		double A = Math.cos(ha);
		double B = Math.cos(toRadians(getLatitude()));
		// 0.15126: ratio of Earth radius to geostationary orbit radius
		double elevation = (A * B - 0.15126) / Math.sqrt(1 - A * A * B * B);
		return toDegrees(Math.atan(elevation));
	}

	public double getHourAngle() {
		if (reference == null) {
			return 0;
		}

		double ha = toRadians(getLongitude() - reference.getLongitude());
		double F = Math.sin(ha);
		double G = Math.tan(toRadians(getLatitude()));
		// Dividing by tan(latitude) gives, e.g., a 10 degree difference at latitude 45 yields
		// atan(0.1736), about 9.85 degrees; at latitude 0 the division makes the result plus or
		// minus 90.
		double H = Math.atan(F / G);
		return toDegrees(H);
	}
}
