/*
 * Supplies the Android behaviour PlayerService needs under Robolectric: it creates the service
 * once, routes bindService for its component to that instance, and replays queued startService
 * intents into it. The Session and Controller shadows share three static fields, so whatever the
 * last MediaSession set is what every MediaController reads back. Media buttons sent through a
 * controller reach the session callback directly as ACTION_MEDIA_BUTTON intents.
 */
package com.music.player.hexati.freemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.music.player.hexati.freemusic.mediaplayer.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * Android's part that Robolectric leaves out for PlayerService: replays started intents into the
 * service, binds it, gives MediaPlayer media info, and joins media sessions to their controllers
 * (metadata, session activity, media buttons; use with @Config(shadows = {PlayerHost.Session.class, PlayerHost.Controller.class})).
 */
public class PlayerHost {
    /**
     * Static so a controller shadow can read what a session shadow stored; there is a single slot
     * for all sessions, and values persist across tests unless overwritten.
     */
    private static MediaMetadata metadata;
    private static MediaSession.Callback callback;
    private static PendingIntent activity;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built once per host; drain sends every later command to this same instance.
     */
    public final ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class);

    public PlayerHost() {
        // Every data source reports a 200000 ms duration (03:20) and no preparation delay, so
        // prepare completes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        service.create();
        // Binds from the app to PlayerService receive the binder this instance returned, so
        // activities and the service share one object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.get().onBind(null));
    }

    /** Runs the service commands sent so far, then what they posted (broadcasts, connections). */
    public void drain() {
        Intent i;
        // Running a command can post work that queues more start intents, so each batch is
        // followed by idling the main looper and the loop repeats until the queue stays empty.
        do {
            while ((i = shadowOf(app).getNextStartedService()) != null) service.withIntent(i).startCommand(0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(app).peekNextStartedService() != null);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setMetadata(MediaMetadata m) {
            metadata = m;
        }

        @Implementation
        protected void setCallback(MediaSession.Callback c, Handler h) {
            // The handler is ignored, so dispatchMediaButtonEvent runs the callback on the
            // caller's thread.
            callback = c;
        }

        @Implementation
        protected void setSessionActivity(PendingIntent pi) {
            activity = pi;
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            // Returns whatever the last session set, or null if none has.
            return metadata;
        }

        @Implementation
        @Override
        protected PendingIntent getSessionActivity() {
            return activity;
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent e) {
            // Wraps the key the way Android delivers ACTION_MEDIA_BUTTON; a session must have set
            // a callback first, or this dereferences null.
            return callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, e));
        }
    }
}
