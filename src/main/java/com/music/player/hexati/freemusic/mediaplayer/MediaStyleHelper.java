package com.music.player.hexati.freemusic.mediaplayer;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;

/**
 * Helpers for building media notifications from the current state of a media session.
 */
public class MediaStyleHelper {

    /**
     * Build a notification using the information from the given media session. Makes heavy use
     * of {@link android.support.v4.media.MediaMetadataCompat#getDescription()} to extract the appropriate information.
     *
     * @param context      Context used to construct the notification.
     * @param mediaSession Media session to get information.
     * @return A pre-built notification with information from the given media session.
     */
    public static NotificationCompat.Builder from(
            Context context, MediaSessionCompat mediaSession) {
        MediaControllerCompat controller = mediaSession.getController();
        // The session must already have metadata set; its description supplies the title,
        // subtitle, sub text and large icon below.
        MediaDescriptionCompat description = controller.getMetadata().getDescription();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        PendingIntent pendingIntent = controller.getSessionActivity();
        // Dismissing the notification sends ACTION_STOP to the session as a media button.
        // VISIBILITY_PUBLIC shows the full content on the lock screen.
        builder
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setLargeIcon(description.getIconBitmap())
                .setContentIntent(pendingIntent)
                .setShowWhen(false)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The builder is returned unbuilt so the caller can still add actions, a style and a small
        // icon.
        return builder;
    }
}
