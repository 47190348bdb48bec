/*
 * Shows a form with author and message fields. When the floating button is tapped, it posts both
 * as a JSON object to a fixed feedback URL through a Volley queue and closes at once, without
 * waiting for the reply. The reply comes later to the response or error listener, which record an
 * analytics event and show a toast through the application object rather than the activity, since
 * the activity is already finished by then. Pressing back instead records a "no comments" event,
 * and each resume reports the class name as the analytics screen name.
 */
package com.lantevo.finder.director.v3;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.analytics.HitBuilders;
import com.lantevo.finder.director.App;
import com.lantevo.finder.director.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedback extends AppCompatActivity {
    EditText authorField;
    EditText messageField;
    FloatingActionButton sendButton;

    /**
     * Shared click handler that onCreate attaches to the send button. It reads authorField and
     * messageField on each tap, so both must already be bound there, or getText() throws a
     * NullPointerException.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick (View v) {
            try {
                // A new queue is built on each tap. It uses the application context so it outlives
                // this activity, which finish() ends a few lines below.
                RequestQueue netQueue = Volley.newRequestQueue(App.getInstance());

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("feedback", messageField.getText());
                jsonBody.put("author", authorField.getText());
                // The body is serialized once and captured as final, so the anonymous request's
                // getBody() can encode the same text each time Volley asks for it.
                final String requestBody = jsonBody.toString();
                String url = "https://satfinder-app.example/satfinder/feedback.php";
                StringRequest sr = new StringRequest(Request.Method.POST,
                        url, new Response.Listener<String>() {
                    @Override
                    public void onResponse (String response) {
                        try {
                            // Success path: logs a NET event and thanks the user. Any exception
                            // here is swallowed, so nothing propagates from a reply that arrives
                            // after this screen is gone.
                            App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("rate us events")
                                    .setAction("NET")
                                    .setLabel("feedback has sent")
                                    .build());

                            Toast.makeText(App.getInstance(), R.string.thank_you, Toast.LENGTH_LONG)
                                    .show();
                        } catch (Exception e) { /*ignore*/ }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse (VolleyError error) {
                        try {
                            // Failure path: labels the event with the Volley error's message,
                            // which can be null, and shows the sending-error toast.
                            App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("rate us events")
                                    .setAction("NET")
                                    .setLabel(error.getMessage())
                                    .build());

                            Toast.makeText(App.getInstance(), R.string.rate_error_sending_report, Toast.LENGTH_LONG)
                                    .show();
                        } catch (Exception e) { /*ignore*/ }
                    }
                }) {

                    // Replaces Volley's default form-encoded content type so the POST body is
                    // marked as JSON.
                    @Override
                    public String getBodyContentType () {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public byte[] getBody () {
                        try {
                            // UTF-8 is always available on Java platforms, so the catch below
                            // should not run; the bytes match the charset named in getBodyContentType().
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",  requestBody, "utf-8");
                            return null;
                        }
                    }
                };
                // Enqueuing hands the request to Volley's worker threads; the code below runs
                // without waiting for a response.
                netQueue.add(sr);

                // This HIT event is sent as soon as the request is queued, whatever the request's
                // later outcome.
                App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("rate us events")
                        .setAction("HIT")
                        .setLabel("dislike - send feedback")
                        .build());

                // Closes the form before any reply arrives. It is only reached when building the
                // JSON did not throw.
                finish();
            } catch (JSONException e) {
                App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("rate us events")
                        .setAction("NET")
                        .setLabel(e.getMessage())
                        .build());

                Toast.makeText(App.getInstance(), R.string.json_error, Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    @Override
    public void onBackPressed () {
        // The superclass call finishes the activity. The event is logged afterwards and records
        // only that the user left without sending.
        super.onBackPressed();

        App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("rate us events")
                .setAction("HIT")
                .setLabel("dislike - no comments")
                .build());
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);

        authorField = findViewById(R.id.edit_from);
        messageField = findViewById(R.id.edit_message);
        sendButton = findViewById(R.id.fab);

        // The action bar, if the theme provides one, is hidden for this screen.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Attached last, after the fields are bound, because the listener reads them on each tap.
        sendButton.setOnClickListener(sendClickListener);
    }

    @Override
    protected void onResume () {
        super.onResume();
        // Runs on every resume, so the screen is reported again each time the user returns to it.
        App.getInstance().getTracker().setScreenName(this.getClass().getSimpleName());
    }
}
