package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: an ad listener that does nothing by default.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
