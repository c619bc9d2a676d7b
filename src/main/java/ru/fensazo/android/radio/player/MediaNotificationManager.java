/*
 * Builds and shows the foreground media notification for RadioService, with play-or-pause and stop
 * buttons that send action intents back to the service and a tap target that opens MainActivity.
 * updateNotification rebuilds the whole notification on every status change: it cancels id 555,
 * then starts the service in the foreground with that same id. hideNotification leaves the
 * foreground state and removes the notification. The service has to provide a media session, whose
 * token ties the media style to it. Title and subtitle are read once from resources in the
 * constructor.
 */
package ru.fensazo.android.radio.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;

public class MediaNotificationManager {
    /**
     * The same id is used both to create the channel on Android O and later and by the builder, so
     * the two have to match.
     */
    public final String channelId = "PRIMARY_CHANNEL_ID";
    public final String channelName = "PRIMARY";

    /**
     * The notification shows subtitle as its title line and title as its body text.
     */
    public String title, subtitle;
    public NotificationManagerCompat notificationManager;
    public Resources resources;
    public RadioService service;

    public MediaNotificationManager(RadioService service) {
        this.service = service;
        resources = service.getResources();
        title = resources.getString(R.string.appl_name);
        subtitle = resources.getString(R.string.live_broadcast);
        notificationManager = NotificationManagerCompat.from(service);
    }

    /**
     * The argument must be non-null; only PlaybackStatus.PAUSED switches the first action to
     * play.
     */
    public void updateNotification(final String status) {
        Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);

        Intent pauseService = new Intent(service, RadioService.class);
        pauseService.setAction(RadioService.ACTION_PAUSE);
        // FLAG_IMMUTABLE is required for apps targeting Android 12 and later, and these intents
        // need no changes after they are created.
        PendingIntent pausePendingIntent = PendingIntent.getService(service, 1, pauseService, PendingIntent.FLAG_IMMUTABLE);

        int playPauseIcon = R.drawable.ic_pause_white;

        // The first action slot keeps its place; when paused it carries ACTION_PLAY (request code
        // 2) and the play icon in place of the pause intent.
        if (status.equals(PlaybackStatus.PAUSED)) {
            playPauseIcon = R.drawable.ic_play_white;
            Intent playService = new Intent(service, RadioService.class);
            playService.setAction(RadioService.ACTION_PLAY);
            pausePendingIntent = PendingIntent.getService(service, 2, playService, PendingIntent.FLAG_IMMUTABLE);
        }

        Intent stopService = new Intent(service, RadioService.class);
        stopService.setAction(RadioService.ACTION_STOP);
        PendingIntent stopPendingIntent = PendingIntent.getService(service, 3, stopService, PendingIntent.FLAG_IMMUTABLE);

        Intent notificationIntent = new Intent(service, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Removes any earlier notification with id 555 before the rebuilt one is posted.
        notificationManager.cancel(555);

        // Notification channels exist only from API 26; creating a channel again with an existing
        // id does not add a duplicate, so doing it on every update is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // setShowActionsInCompactView(0, 1) refers to the play-or-pause and stop actions in the
        // order they are added; the cancel button also sends the stop intent.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(service, channelId)
                        .setAutoCancel(false)
                        .setContentTitle(subtitle)
                        .setContentText(title)
                        .setLargeIcon(largeIcon)
                        .setContentIntent(pendingIntent)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(android.R.drawable.stat_sys_headset)
                        .addAction(playPauseIcon, "pause", pausePendingIntent)
                        .addAction(R.drawable.ic_stop_white, "stop", stopPendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setWhen(System.currentTimeMillis())
                        .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                                .setMediaSession(service.getMediaSession().getSessionToken())
                                .setShowActionsInCompactView(0, 1)
                                .setShowCancelButton(true)
                                .setCancelButtonIntent(stopPendingIntent));

        // Calling startForeground again with the same id keeps the service in the foreground and
        // replaces the notification shown.
        service.startForeground(555, notificationBuilder.build());
    }

    public void hideNotification() {
        // Passing true also removes the notification.
        service.stopForeground(true);
    }
}
