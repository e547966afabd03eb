package com.facebook.ads;

/**
 * Stand-in for Facebook's Audience Network SDK: why an ad did not load.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
