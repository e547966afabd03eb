package com.music.player.hexati.freemusic.mediaplayer;

import android.content.Context;

import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.realm.model.Playlist;
import com.socks.library.KLog;

public class PlaylistHandler {
    public static Playlist getPlaylist(Context context, String playlistName) {
        KLog.e("Handler!!!!!");
        // Returns a detached copy of the stored playlist, usable apart from the Realm instance, or
        // null when no playlist has that name.
        Playlist playlist = RealmController.getInstance().getPlaylist(playlistName);
        if (playlist == null) return null;
        return RealmController.getInstance().getRealm().copyFromRealm(playlist);
    }
}
