package com.facebook.appevents;

/**
 * Stand-in for Facebook's app events logger; the app only names the type.
 */
public class AppEventsLogger {
}
