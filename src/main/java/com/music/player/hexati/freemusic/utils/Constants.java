/*
 * Holds app-wide static values: the title of the temporary playlist, string keys, and SoundCloud
 * account and playlist identifiers read by other classes.
 */
package com.music.player.hexati.freemusic.utils;

public class Constants {

    public static String SOUNDCLOUD_API_KEY = "YOUR_SOUNDCLOUD_API_KEY";
    public static String SOUNDCLOUD_USER_ID = "YOUR_SOUNDCLOUD_USER_ID";
    /**
     * Title under which RealmController.makeTempPlaylist saves its list; the add-to-playlist
     * dialog leaves out the playlist with this title.
     */
    public static String TEMP_PLAYLIST_NAME = "tempplaylist111";

    public static String PLAYLIST_NAME_KEY = "playlistName";
    public static String GENRE_NAME_KEY = "genreName";
    public static String PLAYLIST_ID_KEY = "playlistid";

    public static int SOUNDCLOUD_PLAYLIST_POPULAR = 343764396;
    public static int SOUNDCLOUD_PLAYLIST_RECOMMENDED = 343764488;

    public static final String SOURCE_KEY = "source";
}
