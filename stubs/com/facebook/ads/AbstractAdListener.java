package com.facebook.ads;

/**
 * Stand-in for Facebook's Audience Network SDK: an ad listener that does nothing by default.
 */
public abstract class AbstractAdListener {
    public void onError(Ad ad, AdError error) {
    }

    public void onAdLoaded(Ad ad) {
    }
}
