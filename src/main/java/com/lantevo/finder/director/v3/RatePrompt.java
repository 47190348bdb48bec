/*
 * Drives a staged rating dialog on the main activity. While asking is enabled, each unforced call
 * to showRatePrompt increments a run counter in a private preferences file, and the first question
 * appears only on counts 3 and 6. Answering yes leads to a dialog offering the Play Store, and
 * answering no leads to one offering ActivityFeedback. Both follow-ups switch asking off for good,
 * as does the "don't ask" button at count 6. Most choices are reported as "rate us events"
 * analytics hits whose label begins with the stage they came from.
 */
package com.lantevo.finder.director.v3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.lantevo.finder.director.ActivityMain;
import com.lantevo.finder.director.App;
import com.lantevo.finder.director.R;

public class RatePrompt {



    /**
     * Reads, increments and stores the counter and returns the new value, so the first call
     * returns 1. The in-memory value updates at once under apply(), so the next call sees it.
     */
    private static int incrementRunCount () {
        SharedPreferences prefs = App.getInstance().
                getSharedPreferences(RATE_PROMPT_PREFS, Context.MODE_PRIVATE);

        int count = prefs.getInt(RUN_COUNT, 0);
        ++count;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(RUN_COUNT, count);
        editor.apply();

        return count;
    }




    /**
     * Clears the should-ever-ask flag. After this, getPromptState stops incrementing the counter
     * and always returns 0.
     */
    private static void disableAsking () {
        SharedPreferences prefs = App.getInstance().
                getSharedPreferences(RATE_PROMPT_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOULD_EVER_ASK, false);
        editor.apply();
    }

    private static void showFeedbackPrompt (final ActivityMain activity, final String label) {
        // Asking is switched off as soon as this follow-up opens, before the user picks anything,
        // so even cancelling it leaves prompts off.
        disableAsking();

        // The label carries the stage prefix, so hits read, for example, "first time - dislike -
        // no comments".
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.tell_us)
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("rate us events")
                                        .setAction("HIT")
                                        .setLabel(label + "dislike - no comments")
                                        .build());
                            }
                        })
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                // Yes opens the feedback form and passes the stage label as the
                                // "label" extra; no hit is logged here.
                                Intent intent = new Intent(activity, ActivityFeedback.class);
                                intent.putExtra("label", label);
                                activity.startActivity(intent);
                            }
                        })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel (DialogInterface dialogInterface) {
                        App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("rate us events")
                                .setAction("HIT")
                                .setLabel(label + "dislike - no comments")
                                .build());
                    }
                })
                .create();

        alertDialog.show();
    }

    private static void showLikePrompt (final ActivityMain activity,
                                        final String label) {
        // As in showFeedbackPrompt, future prompts end before any answer is given.
        disableAsking();

        new AlertDialog.Builder(activity)
                .setTitle(R.string.ask_play)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("rate us events")
                                .setAction("HIT")
                                .setLabel(label + "like - no comments")
                                .build());
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("rate us events")
                                .setAction("HIT")
                                .setLabel(label + "like - go to GPlay")
                                .build());

                        // The hit is logged first, then the store is opened.
                        openPlayStore(activity, label);
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel (DialogInterface dialogInterface) {
                        App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("rate us events")
                                .setAction("HIT")
                                .setLabel(label + "like - no comments")
                                .build());
                    }
                })
                .create()
                .show();
    }

    private static boolean shouldEverAsk () {
        SharedPreferences prefs = App.getInstance().
                getSharedPreferences(RATE_PROMPT_PREFS, Context.MODE_PRIVATE);
        // Defaults to true, so asking stays on until disableAsking writes false.
        if (prefs.getBoolean(SHOULD_EVER_ASK, true)) {
            return true;
        }
        return false;
    }

    private static void openPlayStore (ActivityMain activity, String label) {
        final String appName = activity.getPackageName();
        try {
            // Tries the market: scheme first, which the Play Store app handles. If no app can open
            // it, ActivityNotFoundException switches to the web URL and logs the error message
            // with the stage label.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
            App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("rate us events")
                    .setAction("GPLAY")
                    .setLabel(label + e.getMessage())
                    .build());
        }
    }


    /**
     * Counter values that trigger the prompt: the 3rd counted call gives stage 1 and the 6th gives
     * stage 2; any other count shows nothing.
     */
    private static final int FIRST_REQUEST = 3;
    private static final int SECOND_REQUEST = 6;
    private static final String SHOULD_EVER_ASK = "should_ever_ask";
    private static final String RATE_PROMPT_PREFS = "shared_preferences_rate";
    private static final String RUN_COUNT = "run_count";



    /**
     * Returns 1 or 2 for the two scheduled stages and 0 otherwise. The counter advances only while
     * asking is enabled. For example, a neutral tap at stage 1 leaves asking on, so stage 2
     * follows three counted calls later.
     */
    private static int getPromptState () {
        if (shouldEverAsk()) {
            int runCount = incrementRunCount();
            if (runCount == FIRST_REQUEST) {
                return 1;
            } else
                if (runCount == SECOND_REQUEST) {
                    return 2;
                }

        }
        return 0;
    }

    /**
     * Scheduled variant: it counts a run and may show nothing.
     */
    public static void showRatePrompt (ActivityMain activity) {
        showRatePrompt(activity, false);
    }

    public static void showRatePrompt (final ActivityMain activity, boolean forcePrompt) {
        // -1 marks a forced prompt. It bypasses both the counter and the should-ever-ask flag, so
        // it shows even after asking was disabled.
        int promptState = (forcePrompt)? -1 : getPromptState();

        if (promptState == 0) {
            return;
        }
        // The neutral button reads "don't know" at stage 1 and "don't ask" at stage 2.
        int neutralButtonText = R.string.rate_dont_know;
        String label;
        switch (promptState) {
            case 1: // first time
                label = "first time - ";
                break;
            case 2: // second time
                label = "second time - ";
                neutralButtonText = R.string.dont_ask;
                break;
            // Only -1 reaches here, since 0 already returned and getPromptState yields nothing
            // else.
            default: // from drawer
                label = "from drawer - ";
        }
        // Copied into a final variable so the anonymous listeners can capture it; label is
        // assigned in several branches and so is not effectively final.
        final String capturedLabel = label;

        // No leads to the feedback follow-up and yes to the store follow-up; both follow-ups
        // disable future prompts.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.ask_opinion)
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                showFeedbackPrompt(activity, capturedLabel);
                            }
                        })
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                showLikePrompt(activity, capturedLabel);
                            }
                        })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel (DialogInterface dialogInterface) {
                        App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("rate us events")
                                .setAction("HIT")
                                .setLabel(capturedLabel+"cancel")
                                .build());
                    }
                });

        // Forced prompts get no neutral button, leaving yes, no and cancel.
        if (promptState > 0) {
            builder
                    .setNeutralButton(neutralButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog,
                                             int which) {
                            // Only stage 2's "don't ask" disables asking. Stage 1's neutral button
                            // just logs, so the stage-2 prompt can still come.
                            if (promptState==2) {
                                disableAsking();
                            }

                            App.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("rate us events")
                                    .setAction("HIT")
                                    .setLabel(capturedLabel+"cancel")
                                    .build());
                        }
                    });
        }
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }
}
