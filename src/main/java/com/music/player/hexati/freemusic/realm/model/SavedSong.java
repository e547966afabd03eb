/*
 * Realm model for one playable song keyed by its stream URL, so two songs with the same URL are
 * the same stored row.
 */
package com.music.player.hexati.freemusic.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SavedSong extends RealmObject {

    private String title;

    private String coverUrl;

    @PrimaryKey
    private String streamUrl;



    public String getTitle() {
        return title;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Rewrites every "-large" in the stored URL to "-crop" on read, so "a-large.jpg" becomes
     * "a-crop.jpg"; null stays null and the stored value is not changed.
     */
    public String getCoverUrl() {
        return (coverUrl == null) ? null : coverUrl.replace("-large",  "-crop");
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

}
