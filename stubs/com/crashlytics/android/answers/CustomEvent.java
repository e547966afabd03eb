package com.crashlytics.android.answers;

/**
 * Stand-in for Answers analytics: a named event.
 */
public class CustomEvent {
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
