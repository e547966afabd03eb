/*
 * Wraps one Realm instance for playlist storage. It reads playlists and saved songs, turns tracks
 * from several sources into SavedSong rows, and wraps each change in its own write transaction.
 * Playlists are found by their title, which is the Playlist primary key, so most methods take a
 * title and go through getPlaylist. All work runs on the shared realm field, and a Realm instance
 * belongs to the thread that opened it, so every method must run on the thread that first called
 * getInstance. Methods that change a list report back after the commit, through a Toasty message
 * or a PlaylistListener.
 */
package com.music.player.hexati.freemusic.realm;

import android.content.Context;
import android.widget.Toast;

import com.alelak.soundroid.models.SoundCloudTrack;
import com.music.player.hexati.freemusic.LocalAudio;
import com.music.player.hexati.freemusic.PlaylistListener;
import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.realm.model.Playlist;
import com.music.player.hexati.freemusic.realm.model.SavedSong;
import com.music.player.hexati.freemusic.utils.Constants;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.ArrayList;
import java.util.Collections;

public class RealmController {

    /**
     * Created lazily by the first getInstance call with no locking, so that first call must come
     * from a single thread.
     */
    private static RealmController instance;
    private final Realm realm;

    public RealmController() {
        realm = Realm.getDefaultInstance();
    }

    public static RealmController getInstance() {

        if (instance == null) {
            instance = new RealmController();
        }
        return instance;
    }

    public Realm getRealm() {

        return realm;
    }

    public void refresh() {

        realm.refresh();
    }

    public RealmResults<SavedSong> getSongs() {

        return realm.where(SavedSong.class).findAll();
    }

    public RealmResults<Playlist> getPlaylistsList(){

        return  realm.where(Playlist.class).findAll();
    }

    public int playListSize(String playlistTitle){

        return getPlaylist(playlistTitle).getSongs().size();
    }

    public RealmList<SavedSong> getSongsFromPlaylist(String playlistTitle){

        Playlist playlist = getPlaylist(playlistTitle);
        return playlist.getSongs();
    }

    /**
     * Returns null when no playlist has this title, and every caller here dereferences the result
     * at once, so the title must already exist.
     */
    public Playlist getPlaylist(String title){
        return realm.where(Playlist.class).equalTo("title", title).findFirst();
    }

    /**
     * Copies cover, stream and title from a SoundCloudTrack, SavedSong or LocalAudio into a new
     * SavedSong. It then links that song to the end of the named playlist inside one transaction.
     * A track of any other type adds a song whose fields are all null.
     */
    public void addSongToPlaylist(Context context, Object track, String playlistName){

        SavedSong song = new SavedSong();
        if (track instanceof SoundCloudTrack) {
            song.setCoverUrl(((SoundCloudTrack) track).artwork_url);
            song.setStreamUrl(((SoundCloudTrack) track).stream_url);
            song.setTitle(((SoundCloudTrack) track).title);
        }else if (track instanceof SavedSong){
            song.setCoverUrl(((SavedSong) track).getCoverUrl());
            song.setStreamUrl(((SavedSong) track).getStreamUrl());
            song.setTitle(((SavedSong) track).getTitle());
        }else if (track instanceof LocalAudio){
            song.setCoverUrl(((LocalAudio) track).getArtwork());
            song.setStreamUrl(((LocalAudio) track).getData());
            song.setTitle(((LocalAudio) track).getTitle());
        }

        Playlist playlist = getPlaylist(playlistName);
        RealmList<SavedSong> songList = playlist.getSongs();

        realm.beginTransaction();
        songList.add(song);
        realm.commitTransaction();
        Toasty.success(context, context.getString(R.string.song_added_to_playlist), Toast.LENGTH_SHORT, true).show();
    }

    /**
     * The title is the Playlist primary key, so copyToRealm throws on a name already stored. The
     * finally block commits the transaction begun above on both paths, and the duplicate case
     * returns false after a warning toast.
     */
    public boolean addPlaylist(String title, Context context) {
        try {

            Playlist playlist = new Playlist();
            playlist.setTitle(title);
            realm.beginTransaction();
            realm.copyToRealm(playlist);
        }catch (RealmPrimaryKeyConstraintException e){

            Toasty.warning(context, context.getString(R.string.playlist_already_exist), Toast.LENGTH_SHORT, true).show();
            return false;
        }
        finally {
            realm.commitTransaction();
        }

        return true;
    }

    /**
     * Only the playlist object is deleted, and the SavedSong rows it linked to stay stored; the
     * listener is told after the commit.
     */
    public void deletePlaylist(String playlistTitle, PlaylistListener listener) {

        Playlist playlist = getPlaylist(playlistTitle);
        realm.beginTransaction();
        playlist.deleteFromRealm();
        realm.commitTransaction();

        listener.onPlayistDeleted();
    }

    /**
     * position is an index into the playlist's song list, and remove drops only that link, not the
     * SavedSong row.
     */
    public void deleteSongFromPlaylist(int position, String playlistTitle, PlaylistListener listener){

        RealmList<SavedSong> playlistSongs = getSongsFromPlaylist(playlistTitle);

        realm.beginTransaction();
        playlistSongs.remove(position);
        realm.commitTransaction();

        listener.onSongDeletedFromPlaylist();
    }

    /**
     * Moves one entry by swapping neighbours step by step inside a transaction, so playlistSongs
     * must be a managed list. For example, from 1 to 3 swaps (1,2) then (2,3): the song at 1 ends
     * at 3 and the two songs after it move up by one.
     */
    public void moveSong(int from, int to, RealmList<SavedSong> playlistSongs){
        realm.beginTransaction();
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(playlistSongs, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(playlistSongs, i, i - 1);
            }
        }
        realm.commitTransaction();
    }

    /**
     * Builds SavedSong rows only from SoundCloudTrack and LocalAudio items, skipping any other
     * type, and stores them under the fixed temporary title. copyToRealmOrUpdate replaces an
     * existing playlist with that title, so each call overwrites the previous list.
     */
    public void makeTempPlaylist(ArrayList<?> songs){

        Playlist playlist = new Playlist();
        playlist.setTitle(Constants.TEMP_PLAYLIST_NAME);

        RealmList<SavedSong> savedSongList = new RealmList<>();

        realm.beginTransaction();
        for (Object song : songs) {
            if (song instanceof SoundCloudTrack){

                SavedSong savedSong = new SavedSong();
                savedSong.setCoverUrl(((SoundCloudTrack) song).artwork_url);
                savedSong.setStreamUrl(((SoundCloudTrack) song).stream_url);
                savedSong.setTitle(((SoundCloudTrack) song).title);
                savedSongList.add(savedSong);
            }else if (song instanceof LocalAudio){

                SavedSong savedSong = new SavedSong();
                savedSong.setCoverUrl(((LocalAudio) song).getArtwork());
                savedSong.setStreamUrl(((LocalAudio) song).getData());
                savedSong.setTitle(((LocalAudio) song).getTitle());
                savedSongList.add(savedSong);
            }
        }
        playlist.setSongList(savedSongList);
        realm.copyToRealmOrUpdate(playlist);
        realm.commitTransaction();

    }

    /**
     * Gives null for an empty playlist, otherwise the first song's cover after the rewrite done in
     * SavedSong.getCoverUrl.
     */
    public String getFirstCover(String title){
        RealmList<SavedSong> songs =  getPlaylist(title).getSongs();
        return songs.isEmpty() ? null : songs.get(0).getCoverUrl();
    }

    
}
