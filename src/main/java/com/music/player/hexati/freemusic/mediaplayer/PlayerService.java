/*
 * Plays the songs of a stored playlist one by one and keeps a media-session notification and bound
 * screens in step. Each command is a start intent built by a static starter and dispatched in
 * onStartCommand. load builds a fresh player per song, and play and pause switch the foreground
 * notification and the one-second tick. update sends the state as a GUI_UPDATE_ACTION broadcast.
 * The shared prepared flag guards every call that needs a ready player, and playback wraps from
 * the last song to the first, so it loops until paused.
 */
package com.music.player.hexati.freemusic.mediaplayer;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;

import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.realm.model.Playlist;
import com.music.player.hexati.freemusic.realm.model.SavedSong;
import com.music.player.hexati.freemusic.utils.Utils;
import com.socks.library.KLog;

import hybridmediaplayer.HybridMediaPlayer;

/**
 * Plays a stored playlist. Commands arrive as start intents (the static starters); bound clients
 * read the state through the getters and hear of changes through local broadcasts.
 */
public class PlayerService extends Service {
    public static final String GUI_UPDATE_ACTION = "mediaplayer.demo.mediaplayerdemo.GUI_UPDATE_ACTION";
    public static final String COVER_URL_EXTRA = "mediaplayer.demo.mediaplayerdemo.COVER_URL_EXTRA";
    public static final String ACTUAL_TIME_VALUE_EXTRA = "mediaplayer.demo.mediaplayerdemo.ACTUAL_TIME_VALUE_EXTRA";
    public static final String ERROR_ACTION = "mediaplayer.demo.mediaplayerdemo.ERROR_ACTION";
    public static final String MESSAGE_EXTRA = "mediaplayer.demo.mediaplayerdemo.MESSAGE_EXTRA";
    /**
     * Private actions of the start intents; their extras are "title", "songNum" and "ms".
     */
    private static final String SET_PLAYLIST = "SET_PLAYLIST", PLAY = "PLAY", PAUSE = "PAUSE",
            NEXT = "NEXT", PREVIOUS = "PREVIOUS", SEEK_TO = "SEEK_TO", SEND_INFO = "SEND_INFO";

    private final IBinder binder = new LocalBinder();
    /**
     * Created on the thread that creates the service, so tick runs there.
     */
    private final Handler handler = new Handler();
    private MediaSessionCompat mediaSession;
    private HybridMediaPlayer player;
    private Playlist playlist;
    private SavedSong song;
    /**
     * Index of song in playlist, kept in 0..size-1 by load.
     */
    private int songNum;
    /**
     * False from the start of each load until prepare succeeds, and again after a player error.
     */
    private boolean prepared;

    // Sends the current time every second while playing.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once playback stops; play posts it again.
            if (player.isPlaying()) {
                update(false, true);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    public static void startActionSetPlaylist(Context context, String playlistTitle, int songNum) {
        context.startService(intent(context, SET_PLAYLIST).putExtra("title", playlistTitle).putExtra("songNum", songNum));
    }

    public static void startActionPlay(Context context) {
        context.startService(intent(context, PLAY));
    }

    public static void startActionPause(Context context) {
        context.startService(intent(context, PAUSE));
    }

    public static void startActionNextSong(Context context) {
        context.startService(intent(context, NEXT));
    }

    public static void startActionPreviousSong(Context context) {
        context.startService(intent(context, PREVIOUS));
    }

    public static void startActionSeekTo(Context context, int ms) {
        context.startService(intent(context, SEEK_TO).putExtra("ms", ms));
    }

    public static void startActionSendInfoBroadcast(Context context) {
        context.startService(intent(context, SEND_INFO));
    }

    private static Intent intent(Context context, String action) {
        return new Intent(context, PlayerService.class).setAction(action);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A player exists from the start, so pause and onDestroy have one to call before any
        // playlist is set.
        player = HybridMediaPlayer.getInstance(this);
        mediaSession = new MediaSessionCompat(this, "PlayerService");
        // The notification opens the player on what is playing (a launch without a playlist).
        mediaSession.setSessionActivity(PendingIntent.getActivity(this, 0, new Intent(this, PlayerActivity.class), 0));
        // The only media button sent here is the notification's delete intent (ACTION_STOP).
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                pause();
                stopForeground(true);
                return true;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent matches no action and changes nothing.
        String action = intent == null ? null : intent.getAction();
        if (SET_PLAYLIST.equals(action)) {
            playlist = PlaylistHandler.getPlaylist(this, intent.getStringExtra("title"));
            // Loads the chosen song paused; playback needs a later PLAY.
            load(intent.getIntExtra("songNum", 0), false);
        } else if (PLAY.equals(action)) {
            play();
        } else if (PAUSE.equals(action)) {
            pause();
        } else if (NEXT.equals(action)) {
            // NEXT and PREVIOUS play at once; load wraps past either end.
            load(songNum + 1, true);
        } else if (PREVIOUS.equals(action)) {
            load(songNum - 1, true);
        } else if (SEEK_TO.equals(action)) {
            // Before prepare there is nothing to seek, but the time (0) is still sent.
            if (prepared) player.seekTo(intent.getIntExtra("ms", 0));
            update(false, true);
        } else if (SEND_INFO.equals(action)) {
            update(true, true);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            MediaButtonReceiver.handleIntent(mediaSession, intent);
        }
        // If the system kills the service, it is not recreated to repeat these commands.
        return START_NOT_STICKY;
    }

    // Loads song num of the playlist (wrapping at both ends) into a new player, playing it if asked.
    private void load(int num, boolean play) {
        // With no playlist or no songs, nothing changes and nothing is broadcast.
        if (playlist == null || playlist.getSongs().isEmpty()) return;
        int size = playlist.getSongs().size();
        // Java's % keeps the sign of its left side, so size is added first. With 4 songs, PREVIOUS
        // from 0 gives (-1 + 4) % 4 = 3 and NEXT from 3 gives (4 + 4) % 4 = 0.
        songNum = (num + size) % size;
        song = playlist.getSongs().get(songNum);
        // Each song gets a new player, so the previous song's listeners and source do not stay
        // attached.
        player.release();
        player = HybridMediaPlayer.getInstance(this);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Going on at the end of a song wraps from the last to the first, so the playlist
                // repeats.
                load(songNum + 1, true);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                error();
                // Returning true tells the player the error has been handled here.
                return true;
            }
        });
        prepared = false;
        try {
            // A failure of setDataSource or prepare leaves prepared false and sends the error
            // broadcast. load still goes on to set the metadata and broadcast.
            player.setDataSource(song.getStreamUrl());
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            KLog.e(e);
            error();
        }
        String cover = song.getCoverUrl();
        // "local" marks artwork embedded in the file (as LocalAudio reports), for which no URL is
        // fetched; art may be null.
        Bitmap art = cover == null || cover.equals("local") ? null : Utils.getBitmapFromURL(cover);
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, art).build());
        // An unprepared song stays paused, since play returns at once.
        if (play) play();
        else pause();
        // The cover goes out with every load, so screens learn of the new song.
        update(true, false);
    }

    private void play() {
        if (!prepared) return;
        player.play();
        // Notification id 1 is reused, so each play replaces the single notification.
        startForeground(1, MediaStyleHelper.from(this, mediaSession).setSmallIcon(R.drawable.ic_notification).build());
        // Removing first keeps a single tick chain when play is called twice.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
        update(false, true);
    }

    private void pause() {
        if (player.isPlaying()) player.pause();
        handler.removeCallbacks(tick);
        // false keeps the notification shown while the service leaves the foreground.
        stopForeground(false);
        update(false, false);
    }

    private void error() {
        // true removes the notification, since nothing plays.
        stopForeground(true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(ERROR_ACTION).putExtra(MESSAGE_EXTRA, "Can't play " + song.getTitle()));
    }

    /**
     * The broadcast always goes out; each extra is in it only when its flag is true.
     */
    private void update(boolean cover, boolean time) {
        Intent intent = new Intent(GUI_UPDATE_ACTION);
        if (cover) intent.putExtra(COVER_URL_EXTRA, getCoverURL());
        if (time) intent.putExtra(ACTUAL_TIME_VALUE_EXTRA, getCurrentTime());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        player.release();
        mediaSession.release();
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public SavedSong getSong() {
        return song;
    }

    public HybridMediaPlayer getPlayer() {
        return player;
    }

    public String getTitle() {
        return song == null ? null : song.getTitle();
    }

    /**
     * 0 while no song is prepared.
     */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentTime() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public String getCoverURL() {
        return song == null ? null : song.getCoverUrl();
    }

    public String getStremURL() {
        return song == null ? null : song.getStreamUrl();
    }
}
