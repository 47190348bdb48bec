/*
 * Hosts the satellite-dish finder's main screen. It places a map fragment in the container and a
 * navigation drawer whose item ids lead to setting dialogs, toggles and purchase actions. Every
 * setting change is written to the shared AppSettings singleton, then drawerFragment.refresh() and
 * fragmentMap.applySettings() make both fragments reread it. onCreate binds the in-app billing
 * service, and its connection callback checks owned purchases to decide between ad-free mode and
 * an ad banner. Once a day a remote version string is checked, and if it is in range a fresh
 * satellite list is fetched into SatelliteDatabase through Volley. Analytics events go through
 * App's shared tracker.
 */
package com.lantevo.finder.director;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lantevo.finder.director.v3.AppSettings;
import com.lantevo.finder.director.v3.RatePrompt;
import com.lantevo.finder.director.v3.Satellite;
import com.lantevo.finder.director.v3.SatelliteDatabase;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Set when the Play services check in onCreate fails; onBackPressed reads it first because the
     * drawer was never set up in that case.
     */
    private boolean servicesUnavailable = false;
    /**
     * The activity itself, assigned first in onCreate; toasts, dialogs and the billing callbacks
     * reach it through getContext().
     */
    private Context context;
    /**
     * Built by updateTitle but only shown on screen when updateActionBar runs from
     * onCreateOptionsMenu.
     */
    private String subtitle;
    /**
     * Null when onCreate returned early after the Play services check, so only onBackPressed and
     * onCreateOptionsMenu guard against that.
     */
    private NavigationDrawerFragment drawerFragment;
    /**
     * Created by showAdBanner and null until then, which is why onPause, onResume and onDestroy
     * check it before use.
     */
    private AdView adView;
    /**
     * Either restored from saved state under "mFragmentMap" or newly created in onCreate.
     */
    private MapFragment fragmentMap;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; buyAdFree relies on
     * catching the resulting NullPointerException.
     */
    private IInAppBillingService billingService; // google in app billing service
    /**
     * Set by hideAdBanner and saved as "AD_CLOSED", so a banner closed once stays hidden when the
     * activity is recreated.
     */
    private boolean adClosed = false;


    // Ad banner

    private void showAdBanner() {

        // A banner is built only while the ad-free purchase is not stored and the user has not
        // closed it this session.
        if (!AppSettings.getInstance().isAdFree() && !adClosed) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.google_admob_key));

            AdListener adListener = new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    // When an ad click takes the user out of the app, the banner is hidden and
                    // marked closed.
                    hideAdBanner();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // The bottom container is made visible only after an ad has actually loaded,
                    // so a failed load never shows it.
                    View view = findViewById(R.id.bottom);
                    view.setVisibility(View.VISIBLE);
                    onAdOpened();
                }
            };
            adView.setAdListener(adListener);

            AdRequest.Builder builder = new AdRequest.Builder();
            // The AdView goes into the bottom RelativeLayout before loading, and the request is
            // built with no extra targeting.
            RelativeLayout rl = findViewById(R.id.bottom);
            rl.addView(adView);
            adView.loadAd(builder.build());
        }
    }

    /**
     * Only hides the container and records the close; the AdView itself is released later in
     * onDestroy.
     */
    private void hideAdBanner() {
        View view = findViewById(R.id.bottom);
        view.setVisibility(View.GONE);
        adClosed = true;
    }


    /**
     * Callbacks for the billing binding; on connect the purchase check starts with a null token,
     * which asks for the first page of owned items.
     */
    private final ServiceConnection billingConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
            Toast.makeText(context, "disc", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the billing AIDL interface so its calls can be made.
            billingService = IInAppBillingService.Stub.asInterface(service);
            checkPurchases(null);
        }
    };

    private void bindBillingService() {

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // create billing service intent
                Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                // Restricting the intent to the Play Store package makes only that app's billing
                // service receive the bind.
                billingIntent.setPackage("com.android.vending");

                // connect to billing service
                bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);

            }
        })).run();

        // show ad if no connection appeared
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fallback after 10000 ms (10 s): if billing never connected, ads are shown
                // anyway, because no purchase check could run.
                if (billingService == null) {
                    showAdBanner();
                }
            }
        }, 10000);
    }

    /**
     * Logs the click, asks billing API version 3 for a buy intent for the "ad_free" in-app item
     * and starts the purchase screen; the result comes back to onActivityResult.
     */
    private void buyAdFree() {

        App.getInstance().getTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory("buying events")
                        .setAction("click adFreeBuy").build());

        try {

            // The final empty string is the developer payload passed along with the purchase.
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "ad_free", "inapp", "");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Request code 1001 must match the case in onActivityResult; the trailing zeros are
            // the fill-in intent flag mask, flag values and extra flags.
            startIntentSenderForResult(
                    pendingIntent.getIntentSender(),
                    1001,
                    new Intent(),
                    0,
                    0,
                    0
            );


        } catch (RemoteException re) {
            App.getInstance().getTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("buying events")
                            .setAction("purchaseError")
                            .setLabel("RemoteException").build());
        } catch (IntentSender.SendIntentException se) {
            App.getInstance().getTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("buying events")
                            .setAction("purchaseError")
                            .setLabel("SendIntentException").build());
        } catch (NullPointerException ne) {
            // Reached when billingService is null (never connected or disconnected) or the bundle
            // lacks "BUY_INTENT"; the user is told the device is unsupported and the analytics
            // label is "OldApi".
            Toast.makeText(context, R.string.ad_you_device_is_not_supported, Toast.LENGTH_LONG).show();
            App.getInstance().getTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("buying events")
                            .setAction("purchaseError")
                            .setLabel("OldApi").build());
        }
    }

    private void restorePurchases() {

        // Runs only while ad-free is not stored; it looks up the "ad_free" item details and calls
        // showAdBanner when that item is listed or the lookup fails.
        if (!AppSettings.getInstance().isAdFree()) {

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add("ad_free");

                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                    try {
                        Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                        // A response code of 0 is billing success; any other code falls through
                        // and nothing happens.
                        int response = skuDetails.getInt("RESPONSE_CODE");

                        if (response == 0) {
                            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                            for (String thisResponse : responseList) {
                                JSONObject object = new JSONObject(thisResponse);

                                String sku = object.getString("productId");
                                String title = object.getString("title");
                                String price = object.getString("price");
                                String description = object.getString("description");

                                if (sku.equals("ad_free")) {
                                    showAdBanner();
                                }
                            }
                        }
                    } catch (RemoteException | JSONException re) {
                        // A failed remote call or unparsable item JSON also leads to the banner.
                        showAdBanner();
                        re.printStackTrace();
                    }
                }
            })).run();
        }
    }

    // methods

    private void setSatellite(final Satellite sat) {
        // The name is stored first; if storing the longitude throws, the error is logged with that
        // longitude and the refresh below still runs.
        AppSettings.getInstance().setSatName(sat.getName());
        try {
            AppSettings.getInstance().setSatPosition(sat.getLongitude());
        } catch (Exception e) {
            App.getInstance().getTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("error")
                            .setAction("ActivityMain.setSatellite( Satellite " + sat.getLongitude() + " )")
                            .setLabel(e.getMessage())
                            .build());
        }
        // After a change the drawer, the map and the subtitle all reread the settings, in that
        // order.
        drawerFragment.refresh();
        fragmentMap.applySettings();
        updateTitle();
    }

    private void fetchSatellites(String ver) {
        // ver fills the format argument of the URL string resource; a successful JSON response
        // replaces the local list, and an error is only logged to analytics.
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET,
                        getString(R.string.artemkaxboy_satellites_ver, ver),
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                // update the local satellites list
                                SatelliteDatabase.updateSatellites(
                                        getContext(),
                                        response
                                );
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                App.getInstance().getTracker()
                                        .send(new HitBuilders.EventBuilder()
                                                .setCategory("SatList Update")
                                                .setAction("error getting json")
                                                .setLabel(error.getLocalizedMessage()).build());
                            }
                        });

        // A new request queue is created for every fetch, using the application context.
        Volley.newRequestQueue(getApplicationContext()).add(jsonObjectRequest);
    }


    private void setDirection(String text) {
        double newDirection;
        try {
            // Java's % keeps the sign of the dividend, so "725" gives 5 but "-30" gives -30, and
            // the next step corrects that.
            newDirection = Double.parseDouble(text) % 360;
        } catch (NumberFormatException e) {
            return; // an empty field, or a lone sign or dot: the direction stays
        }
        // Brings negatives into [0, 360): -30 becomes 330; "360" already gave 0 above.
        if (newDirection < 0) newDirection += 360.d;

        AppSettings.getInstance().setDirection(newDirection);
        drawerFragment.refresh();
        fragmentMap.applySettings();
        updateTitle();
    }

    private void setAlignMode(int which) {
        // No-op when the mode is unchanged; the dialog position is stored directly as the mode,
        // and updateTitle reads 0 as satellite and 1 as direction.
        if (which != AppSettings.getInstance().getAlignMode()) {
            AppSettings.getInstance().setAlignMode(which);
            drawerFragment.refresh();
            fragmentMap.applySettings();
            updateTitle();
        }
    }

    /**
     * Pages through owned in-app items: any "ad_free" entry stores ad-free, a continuation token
     * recurses for the next page, and the last page hands over to restorePurchases.
     */
    private void checkPurchases(final String cToken) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle owned = billingService.getPurchases(3, getPackageName(), "inapp", cToken);
                    int response = owned.getInt("RESPONSE_CODE");
                    if (response == 0) {

                        ArrayList<String> ownedSkus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        String continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");

                        // The loop is bounded by the purchase data list but reads SKUs from the
                        // item list, so both lists must have the same length and order.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String sku = ownedSkus.get(i);
                            if (sku.equals("ad_free")) {
                                AppSettings.getInstance().setAdFree();
                                drawerFragment.refresh();
                            }
                        }

                        // fetch the next page if there is a continuation token
                        if (continuationToken != null) {
                            checkPurchases(continuationToken);
                        } else {
                            restorePurchases();
                        }
                    } else {
                        // A non-zero response code shows ads, because ownership could not be
                        // confirmed.
                        showAdBanner();
                    }
                } catch (RemoteException re) {
                    showAdBanner();
                    re.printStackTrace();
                }
            }
        })).run();
    }

    private void setMapType(int which) {
        // binding settings IDs and dialog options
        switch (which) {
            case 0:
                which = 1;
                break;
            case 1:
                which = 2;
                break;
            case 2:
                which = 3;
                break;
            case 3:
                which = 4;
                break;
        }

        // The subtitle does not depend on map type, so unlike the align and direction setters no
        // updateTitle follows.
        if (which != AppSettings.getInstance().getMapType()) {
            AppSettings.getInstance().setMapType(which);
            drawerFragment.refresh();
            fragmentMap.applySettings();
        }
    }

    private void setCoordFormat(int which) {
        // The dialog position is stored directly as the format; an unchanged choice does nothing.
        if (which != AppSettings.getInstance().getCoordFormat()) {
            AppSettings.getInstance().setCoordFormat(which);
            drawerFragment.refresh();
            fragmentMap.applySettings();
        }
    }

    private void setLengthFormat(int which) {
        // Same pattern as setCoordFormat: the position is stored as is, and repeats are ignored.
        if (which != AppSettings.getInstance().getLengthFormat()) {
            AppSettings.getInstance().setLengthFormat(which);
            drawerFragment.refresh();
            fragmentMap.applySettings();
        }
    }


    // inner procedures

    private Context getContext() {
        return context;
    }

    private void initActionBar() {

        // Called from onCreate before setContentView; it only flattens the bar and computes the
        // subtitle, which is shown later by updateActionBar.
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setElevation(0.0F);
        }

        updateTitle();
    }

    private void updateTitle() {
        // Only sets the field; any mode other than 0 or 1 keeps the previous subtitle.
        int mode = AppSettings.getInstance().getAlignMode();

        if (mode == 0) {
            subtitle = AppSettings.getInstance().getSatName();
        } else if (mode == 1) {
            // Two decimals and a degree sign in the device locale: 123.456 becomes "123.46°", or
            // "123,46°" where a comma is the decimal mark.
            subtitle = String.format(Locale.getDefault(), "%.2f\u00B0", AppSettings.getInstance().getDirection());
        }
    }

    private void checkVersion() {
        // check at most once a day
        if ((System.currentTimeMillis() - AppSettings.getInstance().getLastUpdate()) >= DateUtils.DAY_IN_MILLIS) {
            // The time is saved before the request is sent, so a failed check also waits a full
            // day before retrying.
            AppSettings.getInstance().setLastUpdate(System.currentTimeMillis());

            // form a request
            StringRequest request =
                    new StringRequest(
                            Request.Method.GET,
                            getString(R.string.artemkaxboy_satellites),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    // fetch satellites if the response is a valid version
                                    try {
                                        // Only an integer from 2017010101 to 2100010101 inclusive
                                        // starts a satellite fetch with that same text as its
                                        // version; anything else is ignored.
                                        if (Integer.valueOf(response) >= 2017010101
                                                && Integer.valueOf(response) <= 2100010101) {
                                            fetchSatellites(response);
                                        }
                                    } catch (NumberFormatException e) {
                                        // not a version: nothing to fetch
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed version request is logged to analytics only; the
                                    // list stays as it is.
                                    App.getInstance().getTracker()
                                            .send(new HitBuilders.EventBuilder()
                                                    .setCategory("SatList Update")
                                                    .setAction("error getting version")
                                                    .setLabel(error.getLocalizedMessage()).build());
                                }
                            });

            Volley.newRequestQueue(getApplicationContext()).add(request);
        }
    }

    private void updateActionBar() {
        // Pushes the subtitle computed by updateTitle onto the bar; called whenever
        // onCreateOptionsMenu runs with the drawer closed.
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setSubtitle(subtitle);
        }
    }


    // dialogs, web, mail, google play

    private void showAlignDialog() {
        // The current mode is preselected, and picking an item applies it and closes the dialog at
        // once.
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(R.array.drawer_align_modes, AppSettings.getInstance().getAlignMode(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAlignMode(which);
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.drawer_align_mode)
                .create().show();
    }

    private void showSatelliteDialog() {
        // Loads the stored satellites and the index Satellite.indexOf returns for them, which
        // becomes the adapter's selection and the list's scroll position.
        final ArrayList<Satellite> satellites = SatelliteDatabase.loadSatellites(getContext());

        final int index = Satellite.indexOf(satellites);

        final SatelliteSearchAdapter adapter = new SatelliteSearchAdapter(getContext(), satellites, index);

        final View v = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_view_sats, null);

        final ListView listView = v.findViewById(android.R.id.list);
        final EditText editText = v.findViewById(android.R.id.edit);

        listView.setAdapter(adapter);
        listView.setSelection(index);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters the adapter, so list positions from then on refer to the
                // filtered items.
                adapter.getFilter().filter(s);
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(v)
                .setTitle(R.string.drawer_satellite)
                .create();

        Window window = dialog.getWindow();
        if (window != null) {
            // The keyboard starts hidden, and the window resizes when it opens so the list shrinks
            // instead of being covered.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is resolved through the adapter, not the original list, because
                // filtering may have changed which satellite sits there.
                adapter.selectItem(position);
                setSatellite(adapter.getSatellite(position));
                dialog.cancel();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlg) {
                TypedValue typedValue = new TypedValue();
                int attr = android.R.attr.listPreferredItemHeightSmall;
                int[] attribute = new int[]{attr};
                // Reads the theme's small list item height in pixels, with -1 if it is not
                // resolved.
                TypedArray array = obtainStyledAttributes(typedValue.data, attribute);
                int itemHeight = array.getDimensionPixelSize(0, -1);
                array.recycle();

                // Centers the selected row: in a 600 px list with 48 px rows, y = 300 - 24 = 276
                // px from the top. This runs on show because the list has no height before that.
                final int y = listView.getHeight() / 2 - itemHeight / 2;
                listView.setSelectionFromTop(index, y);
            }
        });

        dialog.show();
    }

    private void showDirectionDialog() {
        // Prefilled with the current direction and fully selected, so typing replaces it; OK and
        // the keyboard's Done action both apply the text through setDirection.
        View v = View.inflate(this, R.layout.dialog_direction, null);
        final EditText editText = v.findViewById(android.R.id.edit);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(v)
                .setTitle(R.string.drawer_direction)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { // ok button callback
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDirection(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() { // cancel button callback
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        // show dialog with number keyboard
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // %s prints the double as String.valueOf would, e.g. 45.0 shows as "45.0".
        editText.setText(String.format("%s", AppSettings.getInstance().getDirection()), TextView.BufferType.SPANNABLE);
        editText.selectAll();

        // complete by ime_done action
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done dismisses the dialog itself, because this path bypasses the OK button, and
                // then applies the value; other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.dismiss();
                    setDirection(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // show keyboard on dialog create
        if (dialog.getWindow() != null) {
            // Opens the keyboard together with the dialog so the value can be typed at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        dialog.show();
    }

    private void showMapTypeDialog() {
        // reversing index

        int which = 0;
        // Turns stored types 1–4 back into dialog positions 0–3; an unknown type preselects
        // position 0.
        switch (AppSettings.getInstance().getMapType()) {
            case 1:
                which = 0;
                break;
            case 2:
                which = 1;
                break;
            case 3:
                which = 2;
                break;
            case 4:
                which = 3;
                break;
        }

        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(R.array.drawer_map_types, which, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setMapType(which);
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.drawer_map_type)
                .create().show();
    }

    private void toggleCompass() {
        // Flips the stored flag, then either lets the map follow the bearing again or animates it
        // back to 0.
        AppSettings.getInstance().setBearing(!AppSettings.getInstance().isBearing());
        if (AppSettings.getInstance().isBearing()) {
            fragmentMap.updateBearing();
        } else {
            fragmentMap.animateBearing(0.0F);
        }
        drawerFragment.refresh();
    }

    private void showCoordFormatDialog() {
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(R.array.drawer_coord_formats, AppSettings.getInstance().getCoordFormat(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCoordFormat(which);
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.drawer_coord_format)
                .create().show();
    }

    private void showLengthFormatDialog() {
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(R.array.drawer_length_formats, AppSettings.getInstance().getLengthFormat(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLengthFormat(which);
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.drawer_length_format)
                .create().show();
    }

    private void rateUs() {
        // Shows the rating prompt with the flag set to true, then logs the hit to analytics.
        RatePrompt.showRatePrompt(this, true);

        App.getInstance().getTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory("rate us events")
                        .setAction("HIT")
                        .setLabel("drawer->rate us")
                        .build());
    }

    private void openWebsite() {
        // Opens the website through whatever app handles a view intent for that link.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://developer.example/index.php/android/satfinder"));
        startActivity(browserIntent);
    }

    private void showDeveloperDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.drawer_developer)
                .setMessage(R.string.drawer_developer_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // SENDTO with a mailto URI restricts the chooser to email apps, with the
                        // subject prefilled.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "support@developer.example", null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Satfinder support");
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }


    // callbacks

    @Override
    public void onNavigationDrawerItemSelected(long id) {
        // drawer item ids
        if (id == 1L) {
            // Ids with no branch here, such as 8, fall through and do nothing.
            fragmentMap.fixDish(null);
        } else if (id == 2L) {
            toggleGps();
        } else if (id == 3L) {
            showAlignDialog();
        } else if (id == 4L) {
            showSatelliteDialog();
        } else if (id == 5L) {
            showDirectionDialog();
        } else if (id == 6L) {
            showMapTypeDialog();
        } else if (id == 7L) {
            toggleCompass();
        } else if (id == 9L) {
            showCoordFormatDialog();
        } else if (id == 10L) {
            showLengthFormatDialog();
        } else if (id == 11L) {
            buyAdFree();
        } else if (id == 12L) {
            rateUs();
        } else if (id == 13L) {
            openWebsite();
        } else if (id == 14L) {
            showDeveloperDialog();
        }
    }


    // different

    void requestLocationPermission() {

        // Asks only when neither fine nor coarse location is granted; request code 4883 is matched
        // in onRequestPermissionsResult.
        if (
                android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                ) {

            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    4883);
        }
    }

    void toggleGps() {
        // Flips the stored GPS flag; the map reapplies settings before the drawer shows the new
        // state.
        AppSettings.getInstance().setGpsEnabled(!AppSettings.getInstance().isGpsEnabled());
        fragmentMap.applySettings();
        drawerFragment.refresh();
    }


    // activity events

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Only request code 1001, the ad-free purchase, is handled; anything else is ignored.
        switch (requestCode) {
            case 1001:

                // On success ad-free is stored and the banner hidden at once; any other result,
                // cancel included, is shown as a purchase error and logged as "canceled".
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getContext(), R.string.thank_you, Toast.LENGTH_LONG).show();
                    AppSettings.getInstance().setAdFree();
                    hideAdBanner();
                    drawerFragment.refresh();

                    App.getInstance().getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("buying events")
                                    .setAction("adFreeBought").build());

                } else {
                    Toast.makeText(getContext(), R.string.ad_purchase_error, Toast.LENGTH_LONG).show();
                    App.getInstance().getTracker()
                            .send(new HitBuilders.EventBuilder()
                                    .setCategory("buying events")
                                    .setAction("purchaseError")
                                    .setLabel("canceled").build());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // if google play is not available OR drawer is closed then run usual onBackPress procedure (close activity)
        if (servicesUnavailable || !drawerFragment.isDrawerOpen()) {
            // servicesUnavailable is tested first because drawerFragment is null when onCreate
            // returned early.
            super.onBackPressed();
        } else {
            // else close drawer
            drawerFragment.closeDrawer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before anything that calls getContext(), including the billing callbacks.
        context = this;

        // Permission is requested before the Play services check, so it is asked for even when the
        // method returns early.
        requestLocationPermission();

        // check if google play services are available
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

        // if not, show the error dialog and stop here
        if (isAvailable != ConnectionResult.SUCCESS) {
            // After the error dialog (request code 10) the method returns with no layout set and
            // both fragments null, and the other methods must cope with that.
            Dialog d = GooglePlayServicesUtil.getErrorDialog(isAvailable, this, 10);
            d.show();

            servicesUnavailable = true;
            return;
        }

        initActionBar();
        setContentView(R.layout.activity_main);
        // Keeps the screen on while the user aligns a dish.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));

        // A recreated activity reuses the saved map fragment and the closed-ad flag; a fresh start
        // leaves them null and false.
        if (savedInstanceState != null) {
            fragmentMap = (MapFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mFragmentMap");
            adClosed = savedInstanceState.getBoolean("AD_CLOSED", false);
        }

        if (fragmentMap == null) {
            fragmentMap = MapFragment.newInstance();
        }

        // replace() means a restored fragment is not added twice to the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentMap).commit();

        // Binding starts the purchase check and the ad logic, checkVersion starts the daily list
        // update, and then the rating prompt is offered.
        bindBillingService();
        checkVersion();

        RatePrompt.showRatePrompt(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The default menu is used while the drawer is open or missing; otherwise the subtitle is
        // pushed to the action bar.
        if (drawerFragment == null || drawerFragment.isDrawerOpen()) {
            return super.onCreateOptionsMenu(menu);
        } else {
            updateActionBar();
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
        try {
            // unbindService throws when the service was never bound, for example after the early
            // return in onCreate, so the exception is caught and printed.
            this.unbindService(billingConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            // Pauses the banner's ad activity while the screen is not in the foreground.
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4883: {
                // Grants are only logged; a denied permission triggers no action here.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.v("A##", permissions[i] + " granted");
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            // Resumes the banner paused in onPause, then reports this screen's name to analytics.
            adView.resume();
        }

        App.getInstance().getTracker()
                .setScreenName(this.getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // putFragment fails when fragmentMap is null or not attached, so only the closed-ad
            // flag gets saved in that case.
            getSupportFragmentManager().putFragment(outState, "mFragmentMap", fragmentMap);
        } catch (IllegalStateException | NullPointerException ex) {
            Log.v("A##", "fragment isnt ready");
        }

        outState.putBoolean("AD_CLOSED", adClosed);
    }

}
