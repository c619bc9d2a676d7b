/*
 * Builds the media-style notification for a media session and the broadcast PendingIntents that
 * stand for media keys. buildNotification reads its title, texts and icon from the session's
 * current metadata and links the MediaStyle to the session token. MediaSessionManager adds the
 * transport buttons to the result and posts it. buildMediaButtonIntent is used both for those
 * buttons and for the delete intent.
 */
package ru.fensazo.android.mediaplayer;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import ru.fensazo.android.R;

public class MediaNotificationUtil {
    public static final String CHANNEL_ID = "media_playback";

    public static NotificationCompat.Builder buildNotification(Context context, MediaSessionCompat session) {
        // The session must already have metadata, which MediaSessionManager sets in
        // onPlaylistItem, because getMetadata() returns null before that.
        MediaMetadataCompat metadata = session.getController().getMetadata();
        MediaDescriptionCompat description = metadata.getDescription();

        // Create the notification and the notification action
        // From API 26 a notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every build. Creating a channel that already exists with the same id
            // leaves it unchanged. IMPORTANCE_LOW posts without sound.
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.media_playback_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setLargeIcon(description.getIconBitmap())
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(session.getSessionToken()))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_jw_developer)
                .setDeleteIntent(MediaNotificationUtil.buildMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_STOP));

        // A tap target is added only when the context is an Activity. It brings the existing
        // instance of that activity class back to the top.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, context.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }

        return builder;
    }

    public static PendingIntent buildMediaButtonIntent(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        // Only the ACTION_DOWN event of the key is sent.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The key code doubles as the request code. Extras do not count when PendingIntents are
        // compared, so without this the PLAY and PAUSE intents would collapse into one.
        return PendingIntent.getBroadcast(context, keyCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
