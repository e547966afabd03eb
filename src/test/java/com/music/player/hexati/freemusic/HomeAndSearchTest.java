/*
 * Drives MainActivity under Robolectric against a local server that answers SoundCloud API
 * requests, whose base URL is read from the soundcloud.api.url property. Each test taps tabs, home
 * covers, or the search field or button, then waits with await until the progress bar hides and
 * reads the titles shown in my_recycler_view. The checks cover the home list, genre and playlist
 * tracks, search with its text cut, the error dialogs and hint for network, HTTP and empty
 * results, and screens left or searches replaced while loading.
 */
package com.music.player.hexati.freemusic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.hexati.freemusic.fragments.LocalAlbumsFragment;
import com.music.player.hexati.freemusic.fragments.PlaylistsFragment;
import com.music.player.hexati.freemusic.fragments.SearchFragment;
import com.music.player.hexati.freemusic.model.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soundcloud.standin.SoundCloudServer;

/** Start and tabs, genre, SoundCloud playlist, search; all through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeAndSearchTest {
    /**
     * A fresh server per test instance, started in setUp and stopped in tearDown.
     */
    private final SoundCloudServer server = new SoundCloudServer();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Set before the activity is built, so every screen's requests go to this server.
        System.setProperty("soundcloud.api.url", server.start());
        // setup runs the activity through resume, so HomeFragment and its genre list are laid out.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsOnHomeListAndTabsShowTheirScreens() {
        // A RecyclerView's children are only the rows laid out; the tall h2000dp screen lets all
        // six rows fit.
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.genre_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String header = text(row, R.id.header_text);
            // A row is a header when it has header_text; otherwise it holds two covers, joined as
            // "left | right".
            rows.add(header != null ? header : text(row, R.id.genreName1) + " | " + text(row, R.id.genreName2));
        }
        assertEquals(Arrays.asList("For you:", "Recommended | Popular", "CATEGORIES",
                "hip-hop | rock", "jazz | pop", "classic | disco"), rows);
        assertTrue(screen() instanceof HomeFragment);
        tab(R.id.tab_search);
        assertTrue(screen() instanceof SearchFragment);
        tab(R.id.tab_playlists);
        assertTrue(screen() instanceof PlaylistsFragment);
        tab(R.id.tab_local);
        assertTrue(screen() instanceof LocalAlbumsFragment);
        tab(R.id.tab_home);
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void genreListsItsTracksOrTheNoResultHint() {
        tap("jazz");
        // The genre screen's title is the tapped name.
        assertEquals("jazz", text(activity.getWindow().getDecorView(), R.id.fragment_title));
        assertEquals(Arrays.asList("Blue Harbour Morning Swing", "Late Night Brushes"), titles());
        assertEquals(View.GONE, hint().getVisibility());
        // Back pops the genre screen; idling lets the pop run before the next tap.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        tap("disco");
        // disco has no tracks, so the list is empty and the hint shows noresult.
        assertEquals(Arrays.asList(), titles());
        assertEquals(View.VISIBLE, hint().getVisibility());
        assertEquals(activity.getString(R.string.noresult), hint().getText().toString());
    }

    @Test
    public void soundCloudPlaylistListsItsTracksInOrder() {
        tap("Recommended");
        // Tracks come in the server's order, not sorted.
        assertEquals(Arrays.asList("Blue Harbour Morning Swing", "Thunder Road Anthem", "Sonata in Grey",
                "Summer Candy"), titles());
        // The tab empties the back stack, bringing the home list back for the next cover.
        tab(R.id.tab_home);
        tap("Popular");
        assertEquals(Arrays.asList("Heartbeat Radio", "Night Bus Freestyle", "Broken Strings",
                "Late Night Brushes", "Concrete Rhymes"), titles());
    }

    @Test
    public void searchListsMatchesAndCutsTextOver25To19() {
        tab(R.id.tab_search);
        EditText edit = (EditText) activity.findViewById(R.id.search_edittext);
        edit.setText("night");
        // Only DONE starts a search; NEXT leaves the list empty.
        edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        await();
        assertEquals(Arrays.asList(), titles());
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await();
        assertEquals(Arrays.asList("Night Bus Freestyle", "Late Night Brushes"), titles());
        // 26 characters: the whole text matches nothing, its first 19 "Blue Harbour Mornin" do.
        edit.setText("Blue Harbour Morning Sway!");
        // The search button searches like DONE.
        activity.findViewById(R.id.search_imageview).performClick();
        await();
        assertEquals(Arrays.asList("Blue Harbour Morning Swing"), titles());
        assertEquals(View.GONE, hint().getVisibility());
        // 25 characters are sent whole: no match, the hint.
        edit.setText("Blue Harbour Morning Sway");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await();
        assertEquals(Arrays.asList(), titles());
        assertEquals(activity.getString(R.string.noresult), hint().getText().toString());
        assertEquals(View.VISIBLE, hint().getVisibility());
    }

    @Test
    public void unreachableServerGivesErrorDialogAndHint() {
        // Set after setUp, so this only works because the address is read per request; the
        // connection to port 1 is expected to fail.
        System.setProperty("soundcloud.api.url", "http://127.0.0.1:1/");
        tab(R.id.tab_search);
        ((EditText) activity.findViewById(R.id.search_edittext)).setText("night");
        activity.findViewById(R.id.search_imageview).performClick();
        await();
        String message = assertErrorShown();
        // The dialog shows the connection error, which names the host.
        assertTrue(message, message.contains("127.0.0.1"));
        // Offline, the genre screen says to check the connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        tab(R.id.tab_home);
        tap("rock");
        assertEquals(activity.getString(R.string.check_internet), assertErrorShown());
    }

    @Test
    public void httpErrorGivesErrorDialogAndHint() throws Exception {
        // Under this base every request is answered 404 with no body.
        System.setProperty("soundcloud.api.url", System.getProperty("soundcloud.api.url") + "none/");
        tab(R.id.tab_search);
        ((EditText) activity.findViewById(R.id.search_edittext)).setText("night");
        activity.findViewById(R.id.search_imageview).performClick();
        await();
        // Search, genre and playlist screens all show the same HTTP status text in both the dialog
        // and the hint.
        assertEquals("HTTP 404 Not Found", assertErrorShown());
        tab(R.id.tab_home);
        tap("rock");
        assertEquals("HTTP 404 Not Found", assertErrorShown());
        tab(R.id.tab_home);
        tap("Popular");
        assertEquals("HTTP 404 Not Found", assertErrorShown());
    }

    @Test
    public void newSearchReplacesOldRowsAndTheSearchStillLoading() {
        tab(R.id.tab_search);
        EditText edit = (EditText) activity.findViewById(R.id.search_edittext);
        edit.setText("night");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await();
        edit.setText("blue");
        // No await here: the second search is still loading when the old row is tapped.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // While it loads, a tap on an old row plays nothing.
        ((ViewGroup) activity.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();
        // Nothing is started from the stale row.
        assertNull(shadowOf(activity).getNextStartedActivity());
        edit.setText("strings");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await();
        // Only the last search's rows remain; no earlier result is mixed in.
        assertEquals(Arrays.asList("Broken Strings"), titles());
    }

    @Test
    public void leavingAScreenWhileItLoadsIsSafe() throws Exception {
        tab(R.id.tab_search);
        ((EditText) activity.findViewById(R.id.search_edittext)).setText("nothing like it");
        // The search is started and then left at once by switching tab, without waiting.
        activity.findViewById(R.id.search_imageview).performClick();
        tab(R.id.tab_home);
        // "disco" has no tracks either; back is pressed before they can arrive.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.genre_recycler_view)).getChildAt(5);
        row.findViewById(R.id.genreCover2).performClick();
        // Commits the genre screen now, so back pops it rather than racing a pending transaction.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        // About half a second of sleeps and idles lets the late answers of both screens arrive
        // after their screens are gone. The test passes if none of them crashes and home stays
        // shown.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(screen() instanceof HomeFragment);
    }

    /** Checks the latest dialog is the shown error dialog and the hint repeats its text; returns it. */
    private String assertErrorShown() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The error dialog's title is the ups string.
        assertEquals(activity.getString(R.string.ups), dialog.getTitleView().getText().toString());
        String message = dialog.getContentView().getText().toString();
        assertEquals(View.VISIBLE, hint().getVisibility());
        // The hint repeats the dialog's message word for word.
        assertEquals(message, hint().getText().toString());
        return message;
    }

    private Object screen() {
        // The fragment now in contentContainer, the screen the tabs replace.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    private void tab(int id) {
        activity.findViewById(id).performClick();
        // Idling commits the tab's fragment transaction before the next check.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the home cover named name, then waits for its list. */
    private void tap(String name) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.genre_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Both covers of each row are checked, so any genre or playlist name on the home list
            // can be tapped.
            if (name.equals(text(row, R.id.genreName1))) row.findViewById(R.id.genreCover1).performClick();
            if (name.equals(text(row, R.id.genreName2))) row.findViewById(R.id.genreCover2).performClick();
        }
        shadowOf(getMainLooper()).idle();
        await();
    }

    /** Idles the main looper until the progress bar hides (the stand-in's answer arrived), at most 10 s. */
    private void await() {
        // The deadline turns a lost answer into a failed assertion instead of a hung test.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(getMainLooper()).idle();
        } while (activity.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end);
    }

    private TextView hint() {
        return (TextView) activity.findViewById(R.id.fragmentHint);
    }

    private List<String> titles() {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.my_recycler_view);
        List<String> titles = new ArrayList<>();
        // Only laid-out rows count; the tall screen from @Config lets all of them be laid out.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.song_title));
        return titles;
    }

    private static String text(View view, int id) {
        TextView t = view.findViewById(id);
        // null when the view has no such child, which tells header rows apart from genre rows.
        return t == null ? null : t.getText().toString();
    }
}
