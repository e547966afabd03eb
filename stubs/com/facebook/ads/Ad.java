package com.facebook.ads;

/**
 * Stand-in for Facebook's Audience Network SDK: an ad.
 */
public interface Ad {
}
