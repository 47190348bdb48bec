// Stand-in for the ads SDK's listener: the events the stand-in AdView reports.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdFailedToLoad and onAdClosed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
