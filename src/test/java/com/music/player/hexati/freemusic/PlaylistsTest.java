/*
 * Exercises playlists through MainActivity, with Realm emptied before each test and a local search
 * server for the track menus. Playlists and songs are seeded straight through RealmController by
 * saved, then the tests click tabs, rows and menu items and read back either the views or Realm
 * through RealmControllerTest.titles. Row menus are AlertDialogs picked by index, while playlist
 * pickers and name prompts are MaterialDialogs handled by choose and name. The drag test reaches
 * the list's ItemTouchHelper callback through reflection on private fields.
 */
package com.music.player.hexati.freemusic;

import static com.music.player.hexati.freemusic.RealmControllerTest.titles;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.music.player.hexati.freemusic.mediaplayer.PlayerActivity;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.realm.model.SavedSong;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soundcloud.standin.SoundCloudServer;

/** Saved playlists from MainActivity: create, delete, open, the song menu and drag to reorder. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    private final RealmController rc = RealmController.getInstance();
    private final SoundCloudServer server = new SoundCloudServer();
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // Reuses RealmControllerTest's cleanup, which deletes every playlist in one transaction.
        new RealmControllerTest().clean();
        // Set before the activity exists, so searches go to the local server.
        System.setProperty("soundcloud.api.url", server.start());
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private RecyclerView rv() {
        return (RecyclerView) a.findViewById(R.id.my_recycler_view);
    }

    private View row(int i) {
        // Null until the list has laid out that position, so callers idle first.
        return rv().findViewHolderForAdapterPosition(i).itemView;
    }

    /** Opens row i's menu (its button more) and picks item. */
    private void menu(int i, int more, int item) {
        // more is the id of the row's menu button, which differs between song rows and playlist
        // rows.
        row(i).findViewById(more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, 0);
        idle();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Items of the open playlist chooser; picks the one named pick. */
    private List<String> choose(String pick) {
        RecyclerView list = dialog().getRecyclerView();
        MaterialSimpleListAdapter ad = (MaterialSimpleListAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getItemCount(); i++) {
            String s = ad.getItem(i).getContent().toString();
            // Every item except the one with id 777 must show the default cover.
            if (ad.getItem(i).getId() != 777) assertEquals(R.drawable.unknowncover,
                    shadowOf(ad.getItem(i).getIcon()).getCreatedFromResId());
            out.add(s);
        }
        // The dialog's list must be laid out before its holders can be found by position.
        idle();
        // If pick is not listed, indexOf gives -1, no holder is found and the click throws.
        list.findViewHolderForAdapterPosition(out.indexOf(pick)).itemView.performClick();
        idle();
        return out;
    }

    private void name(String title) {
        dialog().getInputEditText().setText(title);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private String shared() {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        // The shared text sits in the send intent that the chooser wraps.
        return ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private void saved(String title, String... songs) {
        rc.addPlaylist(title, a);
        for (String t : songs) {
            SavedSong s = new SavedSong();
            s.setTitle(t);
            // Stream URLs are the playlist title followed by the song title, e.g. "RockA", so no
            // two seeded songs share one.
            s.setStreamUrl(title + t);
            rc.addSongToPlaylist(a, s, title);
        }
    }

    @Test
    public void trackMenu() throws Exception {
        saved("Mix");
        // An empty temporary playlist exists so the choosers can be seen to leave it out.
        rc.makeTempPlaylist(new ArrayList<>());
        click(R.id.tab_search);
        ((EditText) a.findViewById(R.id.search_edittext)).setText("night");
        click(R.id.search_imageview);
        // Polls up to 100 times at 50 ms, about 5 s, for both search results.
        for (int i = 0; i < 100 && rv().getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        menu(0, R.id.song_more, 0);
        assertEquals("Listen to Night Bus Freestyle", shared());
        menu(1, R.id.song_more, 1);
        // Row 1 is Late Night Brushes; choosing New playlist and naming it Night creates a
        // playlist holding that song.
        assertEquals(Arrays.asList("Mix", "New playlist"), choose("New playlist"));
        name("Night");
        assertEquals(Arrays.asList("Late Night Brushes"), titles("Night"));
        menu(0, R.id.song_more, 1);
        assertEquals(Arrays.asList("Mix", "Night", "New playlist"), choose("New playlist"));
        // A taken name is refused with a toast, and nothing is added to the existing playlist.
        name("Mix");
        assertEquals("Playlist already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), titles("Mix"));
    }

    @Test
    public void playlistsScreen() {
        saved("Rock", "A", "B");
        saved("Empty");
        rc.makeTempPlaylist(new ArrayList<>());
        click(R.id.tab_playlists);
        // Three rows: Rock, Empty and the temporary playlist, whose row is hidden.
        assertEquals(3, rv().getAdapter().getItemCount());
        assertEquals("Rock 2 songs", text(0));
        assertEquals("Empty 0 songs", text(1));
        assertEquals(View.GONE, row(2).getVisibility());
        click(R.id.add_playlist);
        name("New");
        assertNotNull(rc.getPlaylist("New"));
        // After New is added the rows are Rock, Empty, temporary, New; deleting Empty with menu
        // item 0 moves New to position 2.
        menu(1, R.id.playlist_more, 0);
        assertNull(rc.getPlaylist("Empty"));
        assertEquals("New 0 songs", text(2));
        row(0).performClick();
        idle();
        assertEquals("Rock", ((TextView) a.findViewById(R.id.fragment_title)).getText().toString());
        // Opening Rock lists its two songs.
        assertEquals(2, rv().getChildCount());
    }

    @Test
    @Config(shadows = SlowRetriever.class)
    public void recycledRowShowsOnlyItsOwnPlaylist() throws Exception {
        String[] rock = {"RockA", "RockB", "RockC", "RockD"};
        rc.addPlaylist("Rock", a);
        for (String url : rock) {
            SavedSong s = new SavedSong();
            s.setStreamUrl(url);
            s.setCoverUrl("local");
            rc.addSongToPlaylist(a, s, "Rock");
        }
        saved("Empty");
        rc.makeTempPlaylist(new ArrayList<>());
        SlowRetriever.hold(null);
        click(R.id.tab_playlists);
        // Loads started by the first display are let finish for all four Rock songs.
        SlowRetriever.finish(rock);
        // The hidden temporary row's holder, rebound to Rock, shows again.
        RecyclerView.ViewHolder h = rv().findViewHolderForAdapterPosition(2);
        // Position 2 is the hidden temporary row; binding Rock into its holder must make it
        // visible again with wrap-content height.
        SlowRetriever.hold(null);
        rv().getAdapter().bindViewHolder(h, 0);
        SlowRetriever.finish(rock);
        assertEquals(View.VISIBLE, h.itemView.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, h.itemView.getLayoutParams().height);
        // Rebound to Empty while Rock's covers still load: no cover of Rock stays or comes late.
        SlowRetriever.hold("RockA");
        // Rock and then Empty are bound into one holder while RockA is held; once every load
        // finishes, all four cover views must be empty and each load released.
        rv().getAdapter().bindViewHolder(h, 0);
        rv().getAdapter().bindViewHolder(h, 1);
        SlowRetriever.finish(rock);
        for (int id : new int[]{R.id.playlist_cover1, R.id.playlist_cover2, R.id.playlist_cover3, R.id.playlist_cover4}) {
            assertNull(((ImageView) h.itemView.findViewById(id)).getDrawable());
        }
        assertEquals(new HashSet<>(Arrays.asList(rock)), SlowRetriever.released);
    }

    private String text(int i) {
        // Joins title and size with a space, e.g. "Rock 2 songs".
        return ((TextView) row(i).findViewById(R.id.playlist_title)).getText() + " "
                + ((TextView) row(i).findViewById(R.id.playlist_size)).getText();
    }

    private void openSaved() {
        // Opens Rock, whose rows are A, B, C and D at positions 0 to 3.
        saved("Rock", "A", "B", "C", "D");
        saved("Other");
        click(R.id.tab_playlists);
        row(0).performClick();
        idle();
    }

    @Test
    public void savedPlaylist() {
        openSaved();
        // Tapping C starts the player on Rock at index 2, C's zero-based position.
        row(2).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Rock", i.getStringExtra(PlayerActivity.PLAYLIST_NAME_KEY));
        assertEquals(2, i.getIntExtra(PlayerActivity.SONG_NUMBER_KEY, -1));
        // In a saved playlist, song menu item 0 deletes, item 1 shares and item 2 adds to another
        // playlist.
        menu(1, R.id.song_more, 1);
        assertEquals("Listen to B", shared());
        menu(1, R.id.song_more, 2);
        choose("Other");
        assertEquals(Arrays.asList("B"), titles("Other"));
        menu(1, R.id.song_more, 0);
        // Deleting B leaves A, C, D in Realm and three rows on screen.
        assertEquals(Arrays.asList("A", "C", "D"), titles("Rock"));
        assertEquals(3, rv().getChildCount());
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void dragReorders() throws Exception {
        openSaved();
        RecyclerView rv = rv();
        // ItemTouchHelper adds itself to the list as an item decoration when attached, and here it
        // is the first one.
        Object helper = ((List<?>) field(RecyclerView.class, "mItemDecorations").get(rv)).get(0);
        ItemTouchHelper.Callback cb = (ItemTouchHelper.Callback) field(ItemTouchHelper.class, "mCallback").get(helper);
        // Moving position 1 to 3 lifts B out and puts it last, the same result as
        // RealmController.moveSong(1, 3).
        assertTrue(cb.onMove(rv, rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(3)));
        assertEquals(Arrays.asList("A", "C", "D", "B"), titles("Rock"));
    }
}
