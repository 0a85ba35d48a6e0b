/*
 * Stand-in for Google Mobile Ads (not served by any registry here): an ad service is not rebuilt.
 * The listener the app's ad views report to; every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
