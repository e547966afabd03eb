package com.music.player.hexati.freemusic;

import android.graphics.Bitmap;

/**
 * One album of the device's music; data is the path of its first track.
 */
public class AlbumInfo {
    public String title;
    public String artist;
    public Bitmap cover;
    public String data;

    public AlbumInfo(String title, String artist, Bitmap cover, String data) {
        this.title = title;
        this.artist = artist;
        this.cover = cover;
        this.data = data;
    }
}
