/*
 * Thin wrappers that vibrate the device once, either for a fixed time or by a pattern. They do
 * nothing when the system returns no vibrator service.
 */
package com.lantevo.finder.director.v3;

import android.content.Context;
import android.os.Vibrator;

public class Vibration {

    public static void vibrate (Context context, long millisec) {
        Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(millisec);
        }
    }

    public static void vibrate (Context context, long[] pattern) {
        Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            // Repeat index -1 plays the pattern once instead of looping.
            v.vibrate(pattern, -1);
        }
    }
}
