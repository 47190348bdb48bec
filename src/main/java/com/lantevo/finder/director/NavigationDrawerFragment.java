/*
 * Shows a list inside a navigation drawer and connects the drawer to the action bar through an
 * ActionBarDrawerToggle. The host activity must implement NavigationDrawerCallbacks; onAttach
 * stores it, onCreate restores the saved position and the "drawer learned" preference,
 * onCreateView inflates the list and routes clicks to selectItem, and onActivityCreated installs
 * the adapter. The activity must then call setUp with the DrawerLayout. Until setUp runs,
 * drawerLayout and drawerToggle are null, and onConfigurationChanged and onOptionsItemSelected use
 * drawerToggle directly.
 */
package com.lantevo.finder.director;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks callbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;

	/**
	 * Assigned only in setUp; selectItem, isDrawerOpen and onCreateOptionsMenu check it for null.
	 */
	private DrawerLayout drawerLayout;

	private ListView drawerListView;

	/**
	 * View found by the id passed to setUp; it is the drawer that gets opened and closed.
	 */
	private View fragmentContainerView;

	/**
	 * Written to the instance state bundle in onSaveInstanceState and read back in onCreate.
	 */
	private int currentSelectedPosition = 0;

	/**
	 * True when onCreate received a saved bundle, so setUp does not auto-open the drawer after a
	 * recreation.
	 */
	private boolean fromSavedInstanceState;

	/**
	 * Read from the "navigation_drawer_learned" preference and set the first time the drawer
	 * opens.
	 */
	private boolean userLearnedDrawer;

    public NavigationDrawerFragment() {}

	/**
	 * The host receives the adapter's item id, not the list position.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(long id);
	}


	/**
	 * Records the position, checks the row, closes the drawer only for adapter ids 1, 11, 12 or
	 * 13, then reports the id. For example, a click on a row whose id is 12 closes the drawer and
	 * calls the callback with 12, while any other id leaves the drawer open.
	 */
	private void selectItem(int position) {
		currentSelectedPosition = position;
		if (drawerListView != null) {
			drawerListView.setItemChecked(position, true);
		}
		if (drawerLayout != null) {
			assert drawerListView != null;
			long adapterId = drawerListView.getAdapter().getItemId(position);
			if (adapterId == 1 || adapterId == 11 || adapterId == 12 || adapterId == 13) {
				drawerLayout.closeDrawer(fragmentContainerView);
			}
		}
		if (callbacks != null) {
			assert drawerListView != null;
			callbacks.onNavigationDrawerItemSelected(drawerListView.getAdapter().getItemId(position));
		}
	}

	/**
	 * Updates the action bar to show the app title.
	 */
	private void showGlobalContextActionBar() {
		android.support.v7.app.ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.app_name);
	}

	/**
	 * Casts the host to AppCompatActivity, so the host must extend it.
	 */
	private android.support.v7.app.ActionBar getActionBar() {
		return ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Delegates to the adapter, which is set only in onActivityCreated.
	 */
	public void refresh() {
		((DrawerAdapter) drawerListView.getAdapter()).refresh();
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 *
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		android.support.v7.app.ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// Each open and close invalidates the options menu, so onCreateOptionsMenu runs again. The
		// isAdded checks skip this work once the fragment has left its activity.
		drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), this.drawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) return;
				// Only the first open stores the flag, so later launches no longer open the drawer
				// automatically.
				if (!userLearnedDrawer) {
					userLearnedDrawer = true;
					SharedPreferences defaultSharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					defaultSharedPreferences.edit().putBoolean("navigation_drawer_learned", true).apply();
				}
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (!isAdded()) return;
				getActivity().supportInvalidateOptionsMenu();
			}
		};


		// The drawer opens on its own only if the user has never opened it and this is not a
		// recreation.
		if (!userLearnedDrawer && !fromSavedInstanceState) {
			this.drawerLayout.openDrawer(fragmentContainerView);
		}

		// Posted so that syncState runs after the layout has restored its drawer state, which
		// keeps the indicator matching the drawer.
		this.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});

		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(fragmentContainerView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Makes onCreateOptionsMenu and onOptionsItemSelected run for this fragment.
		setHasOptionsMenu(true);
		drawerListView.setAdapter(new DrawerAdapter(getActivity()));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		userLearnedDrawer = sharedPreferences.getBoolean("navigation_drawer_learned", false);
		if (savedInstanceState != null) {
			currentSelectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			fromSavedInstanceState = true;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The global menu and app title are shown only while the drawer is open.
		if (drawerLayout != null && isDrawerOpen()) {
			inflater.inflate(R.menu.global, menu);
			showGlobalContextActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return drawerListView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button first; other items go to the default handling.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
	}
}
