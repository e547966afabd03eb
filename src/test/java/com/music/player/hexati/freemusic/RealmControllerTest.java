/*
 * Checks RealmController directly, with no activity: playlist titles are unique, songs move and
 * delete by index with listener callbacks, and the temporary playlist is rebuilt on each call.
 * clean runs before each test here and is also called by PlaylistsTest, which shares titles for
 * reading a playlist back.
 */
package com.music.player.hexati.freemusic;

import static org.junit.Assert.*;

import android.content.Context;

import com.alelak.soundroid.models.SoundCloudTrack;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.realm.model.Playlist;
import com.music.player.hexati.freemusic.realm.model.SavedSong;
import com.music.player.hexati.freemusic.utils.Constants;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** RealmController's rules on the Realm stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealmControllerTest {
    private final RealmController rc = RealmController.getInstance();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void clean() {
        // Realm accepts deletes only inside a write transaction, so every delete shares one.
        rc.getRealm().beginTransaction();
        // The copy keeps the loop off the live result while its entries are deleted.
        for (Playlist p : new ArrayList<>(rc.getPlaylistsList())) p.deleteFromRealm();
        rc.getRealm().commitTransaction();
    }

    /** Titles of a playlist's songs, in order. */
    static List<String> titles(String playlist) {
        List<String> out = new ArrayList<>();
        for (SavedSong s : RealmController.getInstance().getSongsFromPlaylist(playlist)) out.add(s.getTitle());
        return out;
    }

    @Test
    public void takenTitleIsRefused() {
        assertTrue(rc.addPlaylist("P", ctx));
        // A second playlist with the same title is refused with a toast, and nothing is added.
        assertFalse(rc.addPlaylist("P", ctx));
        assertEquals("Playlist already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rc.getPlaylistsList().size());
    }

    @Test
    public void songsMoveAndDelete() {
        rc.addPlaylist("P", ctx);
        // A playlist with no songs has no first cover.
        assertNull(rc.getFirstCover("P"));
        for (String t : new String[]{"A", "B", "C", "D"}) {
            SavedSong s = new SavedSong();
            s.setTitle(t);
            s.setStreamUrl("u" + t);
            rc.addSongToPlaylist(ctx, s, "P");
        }
        RealmList<SavedSong> songs = rc.getSongsFromPlaylist("P");
        // moveSong(1, 3) lifts B from index 1 and inserts it at 3, so A, B, C, D becomes A, C, D,
        // B.
        rc.moveSong(1, 3, songs);
        assertEquals(Arrays.asList("A", "C", "D", "B"), titles("P"));
        // The same list object is reused; its index 3 now holds B, so moving it back to 1 restores
        // the first order.
        rc.moveSong(3, 1, songs);
        assertEquals(Arrays.asList("A", "B", "C", "D"), titles("P"));
        final StringBuilder told = new StringBuilder();
        PlaylistListener l = new PlaylistListener() {
            public void onSongAddedToPlaylist() { told.append("add "); }
            public void onPlayistDeleted() { told.append("playlist "); }
            public void onSongDeletedFromPlaylist() { told.append("song "); }
        };
        // Index 1 is B here; the listener was created after the songs were added, so no "add" is
        // recorded.
        rc.deleteSongFromPlaylist(1, "P", l);
        assertEquals(Arrays.asList("A", "C", "D"), titles("P"));
        rc.deletePlaylist("P", l);
        assertNull(rc.getPlaylist("P"));
        // Only the two delete callbacks fired, the song one first and then the playlist one.
        assertEquals("song playlist ", told.toString());
    }

    @Test
    public void tempPlaylistIsReplaced() {
        SoundCloudTrack t = new SoundCloudTrack();
        t.title = "T";
        t.stream_url = "s";
        // Items that are neither tracks nor local audio, like the String here, are skipped, and
        // the rest keep their order.
        rc.makeTempPlaylist(new ArrayList<>(Arrays.asList(t, "other", new LocalAudio("/f", "L", "al", "ar"))));
        assertEquals(Arrays.asList("T", "L"), titles(Constants.TEMP_PLAYLIST_NAME));
        rc.makeTempPlaylist(new ArrayList<>(Arrays.asList(new LocalAudio("/g", "M", "al", "ar"))));
        // A second call replaces the earlier contents instead of appending, and no second playlist
        // is created.
        assertEquals(Arrays.asList("M"), titles(Constants.TEMP_PLAYLIST_NAME));
        assertEquals(1, rc.getPlaylistsList().size());
    }
}
