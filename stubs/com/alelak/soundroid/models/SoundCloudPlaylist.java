package com.alelak.soundroid.models;

import java.util.List;

/** Stand-in for Soundroid's playlist model: its tracks, filled by Gson. */
public class SoundCloudPlaylist {
    public List<SoundCloudTrack> tracks;
}
