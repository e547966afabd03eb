package com.music.player.hexati.freemusic;

/**
 * A track of the device, read from a MediaStore row. Its artwork is "local": the picture embedded
 * in the file at data.
 */
public class LocalAudio {
    private final String data;
    private final String title;
    private final String album;
    private final String artist;

    public LocalAudio(String data, String title, String album, String artist) {
        this.data = data;
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtwork() {
        return "local";
    }
}
