/*
 * Realm model for a named playlist. The title is the primary key, so names are unique, and
 * songList holds ordered links to SavedSong rows that RealmController adds, removes, swaps and
 * replaces.
 */
package com.music.player.hexati.freemusic.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Playlist extends RealmObject {

    @PrimaryKey
    private String title;

    private RealmList<SavedSong> songList;

    public RealmList<SavedSong> getSongs(){
        return songList;
    }

    public void setSongList(RealmList<SavedSong> songList){
        this.songList = songList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String playlistName) {
        this.title = playlistName;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
