/*
 * Shows a collapsible table of readings for a dish position and the user's own position, formatted
 * according to AppSettings. Callers set the two positions with setDishPosition and setMyPosition,
 * then call refresh (GPS label plus readings) or updateReadings; the setters themselves redraw
 * nothing. Depending on the align mode, updateFull or updateBasic picks values from whichever
 * positions are non-null and sends them to setters that show NaN as empty text. Tapping the arrow
 * runs one of two animations that slide the table through its top margin, and `showed` with the
 * arrow icon changes only when an animation ends.
 */
package com.lantevo.finder.director;

import android.content.Context;
import android.location.Location;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lantevo.finder.director.v3.AppSettings;

import java.util.Locale;

/**
 * Dashboard panel class.
 */

public class Panel extends LinearLayout {

	/**
	 * Length of each slide animation.
	 */
	private static final long ANIMATION_DURATION_MS = 500;


	private Animation hideAnimation;

	private Animation showAnimation;

	/**
	 * Measured when the hide animation starts and reused by the show animation; `showed` starts
	 * true, so a hide always runs before the first show.
	 */
	private int tableHeight;

	private TextView latitudeView;

	private TextView longitudeView;

	private TextView accuracyView;

	private TextView distanceView;

	private TextView gpsView;

	private TextView azimuthView;

	private TextView magneticView;

	private TextView currentView;

	private TextView elevationView;

	private TextView polarizationView;

	private TableLayout panelTable;

	private ImageView arrowView;

	/**
	 * May be null; the update methods then fall back or leave fields blank.
	 */
	private Position myPosition;

	private Position dishPosition;


	/**
	 * Starts true and changes only in the animation end listeners.
	 */
	private boolean showed = true;

	/**
	 * Construct the class.
	 *
	 * @param context the context for the panel
	 */
	public Panel(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Construct the class.
	 *
	 * @param context the context for the panel
	 * @param attrs   the attribute set
	 */

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Format coordinate.
	 *
	 * @param coord the coordinate
	 * @return the formatted coordinate
	 */
	private String formatCoordinate(double coord) {
		// AppSettings coordFormat 0 gives decimal degrees with five places, and 1 gives degrees,
		// minutes and seconds, each truncated. For example, 48.1234 gives 48 degrees,
		// 0.1234*60=7.4 so 7 minutes, and 444.24%60 so 24 seconds, printed as 48°7'24". Any other
		// format value returns null.
		String answer = null;
		switch (AppSettings.getInstance().getCoordFormat()) {
			case 0:
				answer = String.format(Locale.getDefault(), "%.5f\u00B0", coord);
				break;
			case 1:
				// A negative coordinate carries its sign once, in front: -5.5 gives "-5°30'0"".
				int degrees = (int) Math.abs(coord);
				answer = String.format(Locale.getDefault(), "%s%d\u00B0%d'%d\"", coord < 0 ? "-" : "", degrees,
						(int) ((Math.abs(coord) - degrees) * 60),
						(int) (((Math.abs(coord) - degrees) * 3600) % 60));
				break;
		}
		return answer;
	}

	/**
	 * Format distance.
	 *
	 * @param distance the distance
	 * @return the formatted distance
	 */
	private String formatDistance(double distance) {
		// The input is in metres. Length format 0 prints it with one decimal place, and 1 converts
		// to feet by the factor 3.28084, so 100 becomes "328.1" followed by the feet label. Any
		// other value returns null.
		String answer = null;
		switch (AppSettings.getInstance().getLengthFormat()) {
			case 0:
				answer = String.format(Locale.getDefault(), "%.1f " + getContext().getString(R.string.m), distance);
				break;
			case 1:
				answer = String.format(Locale.getDefault(), "%.1f " + getContext().getString(R.string.f), distance * 3.28084);
				break;
		}
		return answer;
	}

	private void collapse() {
		panelTable.startAnimation(hideAnimation);
		invalidate();
	}

	private void expand() {
		panelTable.startAnimation(showAnimation);
		invalidate();
	}

	/**
	 * Inflates the panel layout into this view, looks up the fields and builds both animations,
	 * which change only panelTable's top margin.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.panel, this);
		latitudeView = findViewById(R.id.latitude);
		longitudeView = findViewById(R.id.longitude);
		accuracyView = findViewById(R.id.accuracy);
		distanceView = findViewById(R.id.distance);
		gpsView = findViewById(R.id.GPS);
		azimuthView = findViewById(R.id.azimuth);
		magneticView = findViewById(R.id.magnetic);
		currentView = findViewById(R.id.current);
		elevationView = findViewById(R.id.elevation);
		polarizationView = findViewById(R.id.polarization);
		panelTable = findViewById(R.id.panel_table);
		setArrowView(findViewById(R.id.arrow));
		hideAnimation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				final LayoutParams lp = (LayoutParams) panelTable.getLayoutParams();
				// The margin moves from 0 to -tableHeight, so with a height of 200 it is -100
				// halfway through.
				lp.topMargin = -(int) (tableHeight * interpolatedTime);
				panelTable.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		hideAnimation.setDuration(ANIMATION_DURATION_MS);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				setShowed(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				/*Not implemented*/
			}

			@Override
			public void onAnimationStart(Animation animation) {
				tableHeight = panelTable.getHeight();
			}
		});
		showAnimation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				final LayoutParams lp = (LayoutParams) panelTable.getLayoutParams();
				// The margin moves from -tableHeight back to 0, so with a height of 200 it is -150
				// at a quarter of the way through.
				lp.topMargin = -tableHeight + (int) (tableHeight * interpolatedTime);
				panelTable.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		showAnimation.setDuration(ANIMATION_DURATION_MS);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				setShowed(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				/*Not implemented*/
			}

			@Override
			public void onAnimationStart(Animation animation) {
				/*Not implemented*/
			}
		});
	}

	private void toggleTable() {
		if (showed) {
			collapse();
		} else {
			expand();
		}
	}

	/**
	 * Blanks accuracy, distance and current first so stale values disappear when a position is
	 * missing. The NullPointerException catches stand in for null checks: latitude and longitude
	 * come from dishPosition, or from myPosition when the dish position is null. Azimuth,
	 * elevation, polarization (hour angle) and magnetic bearing come from that same source.
	 */
	private void updateFull() {
		Position sourcePosition = null;
		setAccuracy(Double.NaN);
		setDistance(Double.NaN);
		setCurrent(Double.NaN);
		try {
			setLatitude(dishPosition.getLatitude());
			setLongitude(dishPosition.getLongitude());
			sourcePosition = dishPosition;
		} catch (NullPointerException ignored) {
			try {
				setLatitude(myPosition.getLatitude());
				setLongitude(myPosition.getLongitude());
				sourcePosition = myPosition;
			} catch (NullPointerException ignored2) {
				/*Not implemented*/
			}
		}
		try {
			// Accuracy always comes from myPosition, even when the coordinates come from the dish.
			setAccuracy(myPosition.getAccuracy());
		} catch (NullPointerException ignored) {
			/*Not implemented*/
		}
		if (sourcePosition != null) {
			setAzimuth(sourcePosition.getBearing());
			setElevation(sourcePosition.getElevation());
			setPolarization(sourcePosition.getHourAngle());
			setMagnetic(sourcePosition.getMagneticBearing());
		}
		try {
			float[] answer = new float[1];
			// Runs only when both positions are set; distanceBetween writes metres into answer[0],
			// and current is the bearing from the dish to the user.
			Location.distanceBetween(dishPosition.getLatitude(), dishPosition.getLongitude(),
					myPosition.getLatitude(), myPosition.getLongitude(), answer);
			setCurrent(dishPosition.bearingTo(myPosition));
			setDistance(answer[0]);
		} catch (NullPointerException ignored) {
			/*Not implemented*/
		}
	}

	private ImageView getArrowView() {
		return arrowView;
	}

	/**
	 * Same flow as updateFull, except that it also blanks elevation and polarization and sets only
	 * the azimuth from the source position.
	 */
	private void updateBasic() {
		Position sourcePosition = null;
		setAccuracy(Double.NaN);
		setDistance(Double.NaN);
		setCurrent(Double.NaN);
		setElevation(Double.NaN);
		setPolarization(Double.NaN);
		try {
			setLatitude(dishPosition.getLatitude());
			setLongitude(dishPosition.getLongitude());
			sourcePosition = dishPosition;
		} catch (NullPointerException ignored) {
			try {
				setLatitude(myPosition.getLatitude());
				setLongitude(myPosition.getLongitude());
				sourcePosition = myPosition;
			} catch (NullPointerException ignored2) {
				/*Not implemented*/
			}
		}
		try {
			setAccuracy(myPosition.getAccuracy());
		} catch (NullPointerException ignored) {
			/*Not implemented*/
		}
		if (sourcePosition != null) {
			setAzimuth(sourcePosition.getBearing());
		}
		try {
			float[] answer = new float[1];
			Location.distanceBetween(dishPosition.getLatitude(), dishPosition.getLongitude(),
					myPosition.getLatitude(), myPosition.getLongitude(), answer);
			setCurrent(dishPosition.bearingTo(myPosition));
			setDistance(answer[0]);
		} catch (NullPointerException ignored) {
			/*Not implemented*/
		}
	}

	/**
	 * This setter and the ones below show NaN as an empty string and otherwise format the value.
	 */
	private void setAccuracy(double accuracy) {
		if (Double.isNaN(accuracy)) {
			accuracyView.setText("");
		} else accuracyView.setText(formatDistance(accuracy));
	}

	private void setArrowView(ImageView arrowView) {
		this.arrowView = arrowView;
		this.arrowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTable();
			}
		});
	}

	private void setAzimuth(double azimuth) {
		if (Double.isNaN(azimuth)) {
			azimuthView.setText("");
		} else {
			azimuthView.setText(String.format(Locale.getDefault(), "%.2f\u00B0", azimuth));
		}
	}

	private void setCurrent(double current) {
		if (Double.isNaN(current)) {
			currentView.setText("");
		} else {
			currentView.setText(String.format(Locale.getDefault(), "%.2f\u00B0", current));
		}
	}

	private void setDistance(double distance) {
		if (Double.isNaN(distance)) {
			distanceView.setText("");
		} else {
			distanceView.setText(formatDistance(distance));
		}
	}

	private void setElevation(double elevation) {
		if (Double.isNaN(elevation)) {
			elevationView.setText("");
		} else elevationView.setText(String.format(Locale.getDefault(), "%.2f\u00B0", elevation));
	}

	/**
	 * The label text comes from HTML string resources.
	 */
	private void setGps(boolean gps) {
		if (gps)
			gpsView.setText(Html.fromHtml(getContext().getString(R.string.panel_gps_enabled)));
		else
			gpsView.setText(Html.fromHtml(getContext().getString(R.string.panel_gps_disabled)));
	}

	private void setLatitude(double latitude) {
		if (Double.isNaN(latitude))
			latitudeView.setText("");
		else
			latitudeView.setText(formatCoordinate(latitude));
	}

	private void setLongitude(double longitude) {
		if (Double.isNaN(longitude))
			longitudeView.setText("");
		else
			longitudeView.setText(formatCoordinate(longitude));
	}

	private void setPolarization(double polarization) {
		if (Double.isNaN(polarization)) {
			polarizationView.setText("");
		} else {
			polarizationView.setText(String.format(Locale.getDefault(), "%.2f\u00B0", polarization));
		}
	}

	/**
	 * The arrow points up while the table is shown and down while it is collapsed.
	 */
	private void setShowed(boolean showed) {
		this.showed = showed;
		if (this.showed) {
			getArrowView().setImageResource(android.R.drawable.arrow_up_float);
		} else {
			getArrowView().setImageResource(android.R.drawable.arrow_down_float);
		}
	}

	/**
	 * Align mode 0 gives the full update and 1 the basic one; any other mode leaves every field as
	 * it was.
	 */
	void updateReadings() {
		switch (AppSettings.getInstance().getAlignMode()) {
			case 0:
				updateFull();
				break;
			case 1:
				updateBasic();
				break;
		}
	}

	void refresh() {
		setGps(AppSettings.getInstance().isGpsEnabled());
		updateReadings();
	}

	/**
	 * Only stores the position; call refresh or updateReadings to show it.
	 */
	public void setDishPosition(Position dishPosition) {
		this.dishPosition = dishPosition;
	}

	public void setMagnetic(double magnetic) {
		if (Double.isNaN(magnetic)) {
			magneticView.setText("");
		} else
			magneticView.setText(String.format(Locale.getDefault(), "%.2f\u00B0", magnetic));
	}

	/**
	 * Only stores the position; call refresh or updateReadings to show it.
	 */
	void setMyPosition(Position myPosition) {
		this.myPosition = myPosition;
	}
}
