/*
 * Plays SoundCloud search results end to end: searches go to a local server whose address is
 * placed in the "soundcloud.api.url" system property, the tapped row opens PlayerActivity, and
 * PlayerHost runs PlayerService and links its media session. Each test begins with open, which
 * plays Late Night Brushes from a two-row result. Player buttons are reached by child index, and
 * every click is followed by host.drain so service commands and posted work finish before
 * assertions. The tests cover play, pause, seek and skip, the foreground notification and its
 * intents, adding the playing song to a playlist, and a stream that fails to open.
 */
package com.music.player.hexati.freemusic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.music.player.hexati.freemusic.mediaplayer.PlayerActivity;
import com.music.player.hexati.freemusic.mediaplayer.PlayerService;
import com.music.player.hexati.freemusic.realm.RealmController;
import com.music.player.hexati.freemusic.realm.model.SavedSong;
import com.music.player.hexati.freemusic.utils.SharedPreferencesUtils;

import hybridmediaplayer.HybridMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import soundcloud.standin.SoundCloudServer;

/** Playing a tapped search result, its notification and the player menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerHost.Session.class, PlayerHost.Controller.class})
public class PlayerTest {
    // A search for "night" returns these two, Bus in row 0 and Brushes in row 1.
    private static final String BUS = "Night Bus Freestyle", BRUSHES = "Late Night Brushes";
    private final SoundCloudServer server = new SoundCloudServer();
    private String base;
    private PlayerHost host;
    private PlayerService service;
    private PlayerActivity player;

    @Before
    public void setUp() throws Exception {
        // The property must be set before any search; base is kept for building stream addresses
        // later.
        System.setProperty("soundcloud.api.url", base = server.start());
        // The host creates and binds the service, so it has to exist before any activity.
        host = new PlayerHost();
        service = host.service.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Searches "night" (BUS, BRUSHES) on MainActivity, taps row 1 and opens the started player. */
    private void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_search).performClick();
        shadowOf(getMainLooper()).idle();
        EditText query = (EditText) main.findViewById(R.id.search_edittext);
        query.setText("night");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ViewGroup list = (ViewGroup) main.findViewById(R.id.my_recycler_view);
        // Results come from the server off the main thread, so this polls for up to 10 s of wall
        // time, idling the looper each round, until both rows exist.
        for (long end = System.currentTimeMillis() + 10000; list.getChildCount() < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
        }
        list.getChildAt(1).performClick();
        ActivityController<PlayerActivity> c =
                Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).create();
        // Creating the activity queues service commands, which are run before start and resume and
        // again afterwards so binding and playback settle.
        host.drain();
        c.start().resume().visible();
        host.drain();
        player = c.get();
    }

    private void click(View v) {
        v.performClick();
        host.drain();
    }

    private View button(int i) {
        // As the tests use them, child 0 goes back a track, child 1 toggles play and pause, and
        // child 2 skips forward.
        return ((ViewGroup) player.findViewById(R.id.player_tint2)).getChildAt(i);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int icon() {
        // The resource the play button's drawable came from tells whether the play or the pause
        // image is shown.
        return shadowOf(((ImageView) button(1)).getDrawable()).getCreatedFromResId();
    }

    private static boolean adMobFailed() {
        // Matches only "KLog" messages whose text is exactly "3".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KLog")) {
            if (item.msg.equals("3")) return true;
        }
        return false;
    }

    @Test
    public void tappedRowPlaysAndControlsWork() {
        open();
        assertEquals(BRUSHES, service.getTitle());
        assertEquals(BRUSHES, text(R.id.song_title));
        // PlayerHost's 200000 ms is 200 s, shown as 03:20.
        assertEquals("03:20", text(R.id.tvDuration));
        assertTrue(service.getPlayer().isPlaying());
        assertEquals(R.drawable.player_pause_button, icon());
        // Advancing the looper clock by 5 s moves the shown time to 00:05.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:05", text(R.id.tvTime));

        SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Start, progress and stop together mimic a drag, so the listener treats it as a user
        // seek.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(60);
        drag.onStopTrackingTouch(bar);
        host.drain();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the minute and the tens digit are fixed, since time keeps moving after the seek.
        assertTrue(text(R.id.tvTime).startsWith("01:0"));

        click(button(1));
        assertFalse(service.getPlayer().isPlaying());
        assertEquals(R.drawable.player_play_button, icon());
        click(button(1));
        assertTrue(service.getPlayer().isPlaying());
        assertEquals(R.drawable.player_pause_button, icon());
        // Skipping forward from Brushes plays Bus, in both the view and the service.
        click(button(2));
        assertEquals(BUS, text(R.id.song_title));
        assertEquals(BUS, service.getTitle());
        // The fourth press asks for an interstitial; the stand-ins answer no fill (AdMob's code 3 is
        // logged) and play goes on.
        assertFalse(adMobFailed());
        click(button(0));
        assertTrue(adMobFailed());
        // The counter stands at 4 after the four button presses in this test.
        assertEquals(4, SharedPreferencesUtils.getPlayerCounter(player));
        assertEquals(BRUSHES, text(R.id.song_title));
        assertTrue(service.getPlayer().isPlaying());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(player.isFinishing());

        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void notificationCarriesPlayingSong() throws Exception {
        open();
        // open already plays Brushes, so the first foreground notification carries its title.
        assertEquals(BRUSHES, shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
        click(button(2));
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(BUS, n.extras.getCharSequence(Notification.EXTRA_TITLE));
        // Tapping it opens the player on what is playing, without restarting it.
        HybridMediaPlayer playing = service.getPlayer();
        // The content intent targets PlayerActivity without a playlist name.
        n.contentIntent.send();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), shown.getComponent().getClassName());
        assertFalse(shown.hasExtra(PlayerActivity.PLAYLIST_NAME_KEY));
        player = Robolectric.buildActivity(PlayerActivity.class, shown).setup().get();
        host.drain();
        assertEquals(BUS, text(R.id.song_title));
        // The same player instance is still playing, so reopening the activity started nothing
        // new.
        assertSame(playing, service.getPlayer());
        assertTrue(playing.isPlaying());
        // A playlist name that nothing is stored under leaves playback as it is.
        player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(shown).putExtra(PlayerActivity.PLAYLIST_NAME_KEY, "Gone")).setup().get();
        host.drain();
        assertEquals(BUS, text(R.id.song_title));
        assertTrue(playing.isPlaying());
        // Dismissing it stops playback.
        n.deleteIntent.send();
        host.drain();
        // The delete intent stops playback and takes the service out of the foreground.
        assertFalse(service.getPlayer().isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void menuAddsPlayingSongToPlaylist() {
        RealmController.getInstance().addPlaylist("Player picks", RuntimeEnvironment.getApplication());
        open();
        click(button(2));
        click(player.findViewById(R.id.more));
        // Item 1 of the player's menu opens the playlist chooser.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        MaterialSimpleListAdapter items = (MaterialSimpleListAdapter) list.getAdapter();
        // Idling lets the chooser lay out so its holders can be found by position.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < items.getItemCount(); i++) {
            if (items.getItem(i).getContent().toString().equals("Player picks")) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        List<SavedSong> songs = RealmController.getInstance().getSongsFromPlaylist("Player picks");
        // The song is appended, so the last entry is the one checked.
        assertEquals(BUS, songs.get(songs.size() - 1).getTitle());
    }

    @Test
    public void failingSourceShowsError() {
        // Only the stream the next button plays, "stream/2" on the server, fails; open still plays
        // Brushes normally.
        ShadowMediaPlayer.addException(DataSource.toDataSource(base + "stream/2"), new IOException());
        open();
        click(button(2));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The failure shows a dialog titled with the ups string, and nothing plays.
        assertEquals(player.getString(R.string.ups), dialog.getTitleView().getText().toString());
        assertFalse(service.getPlayer().isPlaying());
    }
}
