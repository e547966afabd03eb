package com.alelak.soundroid.models;

/** Stand-in for Soundroid's track model: the fields the app reads, filled by Gson. */
public class SoundCloudTrack {
    public String title;
    public String label_name;
    public String artwork_url;
    public String stream_url;
}
