/*
 * The kind of song source passed to SongsFragment in its arguments bundle.
 */
package com.music.player.hexati.freemusic.model;

public enum SongsSource {
    GENRE,
    PLAYLIST,
    SOUNDCLOUD_PLAYLIST
}
