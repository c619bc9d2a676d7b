package ru.fensazo.android.mediaplayer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import ru.fensazo.android.R;

public class MediaNotificationUtil {

    public static NotificationCompat.Builder buildNotification(Context context, MediaSessionCompat session) {
        // The notification text comes from the MediaMetadataCompat reached through the session;
        // MediaSessionManager sets it for each playlist item.
        MediaMetadataCompat metadata = session.a().a();
        MediaDescriptionCompat description = metadata.l();

        // Create the notification and the notification action
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.c(description.p())
                .b(description.o())
                .d(description.a())
                .b(description.l())
                .a(new androidx.media.app.NotificationCompat.MediaStyle().a(session.b()))
                .f(1)
                .e(R.drawable.ic_jw_developer)
                .b(MediaNotificationUtil.buildMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_STOP));

        // Only an Activity context gets a tap target. It reopens that same activity class, and
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance instead of stacking a new one.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, context.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.a(PendingIntent.getActivity(context, 0, intent, 0));
        }

        return builder;
    }

    public static PendingIntent buildMediaButtonIntent(Context context, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The key code doubles as the request code, so each key gets its own PendingIntent.
        // Intents that differ only in extras would otherwise share one.
        return PendingIntent.getBroadcast(context, keyCode, intent, 0);
    }
}
