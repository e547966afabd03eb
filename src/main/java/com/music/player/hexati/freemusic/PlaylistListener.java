package com.music.player.hexati.freemusic;

/**
 * Told by RealmController and Utils when a saved playlist changes.
 */
public interface PlaylistListener {
    void onSongAddedToPlaylist();

    void onPlayistDeleted();

    void onSongDeletedFromPlaylist();
}
