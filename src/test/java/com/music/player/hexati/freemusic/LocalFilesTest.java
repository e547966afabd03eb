/*
 * Drives MainActivity's local tab against a MediaStore-like content provider whose rows point at
 * real files in a JUnit temporary folder, so deletes from the UI can be checked on disk. Each test
 * builds the activity through open, lays the list out through titles before reading or tapping
 * rows, and runs queued main-looper work through idle after every action. Row menus are
 * AlertDialogs picked by item index, and confirmations are MaterialDialogs answered through
 * confirm. The tests cover the storage-permission hint, album and track lists, share,
 * add-to-playlist, delete with its failure dialog, and covers of recycled rows.
 */
package com.music.player.hexati.freemusic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.realm.model.Playlist;
import com.music.player.hexati.freemusic.realm.model.SavedSong;

import java.io.File;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Local albums and tracks from MediaStore (a test provider over files in a temp folder). */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /** MediaStore for the tests: the rows below, sorted by the column the sort order names. */
    public static class Media extends ContentProvider {
        /**
         * The column order fixes the layout of every row built by row(), and query returns all
         * these columns whatever projection is asked for.
         */
        static final String[] COLS = {"_id", "_data", "title", "album", "album_id", "artist", "is_music"};
        /**
         * setUp fills this before the provider is created; it is static because Robolectric
         * constructs the provider instance itself.
         */
        static Object[][] rows;

        public boolean onCreate() { return true; }

        public Cursor query(Uri u, String[] p, String s, String[] a, String sort) {
            // The first word of the sort order picks the column, so "title ASC" sorts on title.
            // The named column must hold Strings, since the comparator casts, and must be in COLS,
            // since indexOf gives -1 otherwise and indexing with it throws. Selection and
            // projection are ignored.
            final int c = Arrays.asList(COLS).indexOf(sort.split(" ")[0]);
            List<Object[]> l = new ArrayList<>(Arrays.asList(rows));
            // List.sort is stable, so rows with equal keys keep their order: sorted on album the
            // rows run a2, a1, b1, and sorted on title Song 1 (a1) comes before Song 2 (a2).
            l.sort((x, y) -> ((String) x[c]).compareTo((String) y[c]));
            MatrixCursor m = new MatrixCursor(COLS);
            for (Object[] r : l) m.addRow(r);
            return m;
        }

        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * JUnit needs rule fields to be public; the folder and its files are removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File a1, a2, b1;

    @Before public void setUp() throws Exception {
        // The files are made in an order that differs from title order, so any sorted result the
        // tests see comes from the sort order passed to the provider.
        a2 = tmp.newFile("a2.mp3"); b1 = tmp.newFile("b1.mp3"); a1 = tmp.newFile("a1.mp3");
        Media.rows = new Object[][]{row(1, a2, "Song 2", "A"), row(2, b1, "Bee", "B"), row(3, a1, "Song 1", "A")};
        // Registers the provider under the "media" authority, the one MediaStore URIs use.
        Robolectric.buildContentProvider(Media.class).create("media");
        RealmController rc = RealmController.getInstance();
        // Deletes from a copy so the loop does not walk the live result while its entries are
        // removed.
        for (Playlist p : new ArrayList<>(rc.getPlaylistsList())) p.deleteFromRealm();
    }

    static Object[] row(long id, File f, String title, String album) {
        // album_id is the album's first character code, e.g. 65 for "A" and 66 for "B", so both
        // songs of album A share one id; is_music is 1 for every row.
        return new Object[]{id, f.getPath(), title, album, (long) album.charAt(0), "Art " + album, 1};
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    MainActivity open(boolean granted) {
        // The grant must come before the activity is built so the tab sees it on its first check;
        // with false nothing is granted and the tab has to ask.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.tab_local).performClick();
        idle();
        return a;
    }

    static RecyclerView list(MainActivity a) { return (RecyclerView) a.findViewById(R.id.my_recycler_view); }

    static List<String> titles(MainActivity a) {
        RecyclerView rv = list(a);
        // RecyclerView creates no children until it is measured and laid out; a 1000 by 2000 box
        // fits all three rows here.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000);
        List<String> t = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            t.add(((TextView) rv.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        return t;
    }

    /** Taps row i (or its more button) and, for the menu, picks item. */
    static void tap(MainActivity a, int i, int item) {
        // Called only for its layout side effect, so that row i exists as a child.
        titles(a);
        View v = list(a).getChildAt(i);
        // A negative item taps the row itself instead of opening its menu.
        if (item < 0) { v.performClick(); idle(); return; }
        v.findViewById(R.id.song_more).performClick();
        // item is the zero-based position in the menu list, and the menu must be the newest
        // AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, 0);
        idle();
    }

    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Answers the tab's storage request (code as the fragment sent it) with result. */
    static void answer(MainActivity a, int result) {
        // Only the low 16 bits of the recorded request code are passed on, because the activity
        // packs its own index for the fragment into the higher bits.
        a.getSupportFragmentManager().findFragmentById(R.id.contentContainer).onRequestPermissionsResult(
                shadowOf(a).getLastRequestedPermission().requestCode & 0xffff,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{result});
        idle();
    }

    @Test public void refusedPermissionShowsHint() {
        MainActivity a = open(false);
        TextView hint = (TextView) a.findViewById(R.id.fragmentHint);
        String text = a.getString(R.string.perrmision_hint);
        assertEquals(text, hint.getText().toString());
        // A denial keeps the hint and loads nothing; a later grant loads both albums, A and B.
        answer(a, PackageManager.PERMISSION_DENIED);
        assertEquals(text, hint.getText().toString());
        assertEquals(Collections.emptyList(), titles(a));
        answer(a, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("A", "B"), titles(a));
    }

    @Test public void albumsOpenAndDelete() {
        MainActivity a = open(true);
        assertEquals(View.GONE, a.findViewById(R.id.fragmentHint).getVisibility());
        assertEquals(Arrays.asList("A", "B"), titles(a));
        // Opening album A lists its two tracks by title, Song 1 before Song 2, although a2's row
        // comes first in the provider.
        tap(a, 0, -1);
        assertEquals("A", ((TextView) a.findViewById(R.id.fragment_title)).getText().toString());
        assertEquals(Arrays.asList("Song 1", "Song 2"), titles(a));
        a.findViewById(R.id.button_back).performClick();
        idle();
        // Item 0 of an album's menu deletes, after confirmation, every file of that album and no
        // other: b1 stays.
        tap(a, 0, 0);
        assertTrue(a1.exists() && a2.exists());
        confirm();
        assertFalse(a1.exists() || a2.exists());
        assertTrue(b1.exists());
        assertEquals(Arrays.asList("B"), titles(a));
    }

    @Test public void trackMenu() {
        MainActivity a = open(true);
        RealmController.getInstance().addPlaylist("Mine", a);
        // Inside album A, row 0 is Song 1 and row 1 is Song 2; track menu item 1 shares and item 2
        // adds to a playlist.
        tap(a, 0, -1);
        tap(a, 0, 1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" Song 1"));

        tap(a, 1, 2);
        RecyclerView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        choices.measure(0, 0); choices.layout(0, 0, 500, 1000);
        // setUp removed every playlist, so the first choice is "Mine"; the saved song keeps the
        // file path as its stream URL.
        choices.getChildAt(0).performClick();
        idle();
        List<SavedSong> songs = RealmController.getInstance().getSongsFromPlaylist("Mine");
        assertEquals(1, songs.size());
        assertEquals("Song 2", songs.get(0).getTitle());
        assertEquals(a2.getPath(), songs.get(0).getStreamUrl());

        // Item 0 of a track menu deletes its file after confirmation, and Song 2 moves up to row
        // 0.
        tap(a, 0, 0);
        assertTrue(a1.exists());
        confirm();
        assertFalse(a1.exists());
        assertTrue(a2.exists());
        assertEquals(Arrays.asList("Song 2"), titles(a));
        // A file that can't be deleted (here already gone) keeps its row and says so.
        assertTrue(a2.delete());
        tap(a, 0, 0);
        confirm();
        assertEquals(Arrays.asList("Song 2"), titles(a));
        assertEquals(a.getString(R.string.delete_failed),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test @Config(shadows = SlowRetriever.class)
    public void recycledRowsKeepTheirOwnCover() throws Exception {
        // The first covers are let through for a2 and b1, the first files of albums A and B,
        // before the recycled-holder check runs on the album list.
        SlowRetriever.hold(null);
        MainActivity a = open(true);
        titles(a);
        SlowRetriever.finish(a2.getPath(), b1.getPath());
        rebind(a, a2, b1);
        SlowRetriever.hold(null);
        // The track list of album A repeats the check, with Song 1 (a1) as the slow row and Song 2
        // (a2) as the fast one.
        tap(a, 0, -1);
        SlowRetriever.finish(a1.getPath(), a2.getPath());
        rebind(a, a1, a2);
    }

    /** Binds row 0's holder to row 0, whose cover (from file slow) comes late, then to row 1 (fast). */
    static void rebind(MainActivity a, File slow, File fast) throws Exception {
        // Binding row 0 and then row 1 into one holder mimics a recycled view, while row 0's cover
        // load is still held.
        RecyclerView.ViewHolder h = list(a).findViewHolderForAdapterPosition(0);
        SlowRetriever.hold(slow.getPath());
        list(a).getAdapter().bindViewHolder(h, 0);
        list(a).getAdapter().bindViewHolder(h, 1);
        SlowRetriever.finish(fast.getPath(), slow.getPath());
        ImageView cover = (ImageView) h.itemView.findViewById(R.id.song_cover);
        // After both loads finish, the holder must show the default cover; the late result for row
        // 0 must not be left in the view.
        assertEquals(R.drawable.unknowncover, shadowOf(cover.getDrawable()).getCreatedFromResId());
        // Both loads must end up released, including the one whose result came too late to be
        // used.
        assertEquals(new HashSet<>(Arrays.asList(slow.getPath(), fast.getPath())), SlowRetriever.released);
    }
}
