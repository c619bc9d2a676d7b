/*
 * Singleton that posts system notifications: plain messages with an increasing id, download
 * notifications with progress bars and broadcast actions (Cancel, Reload or Resume), and push
 * notifications that open MainActivity with the push's extras. buildNotification posts with the
 * package name as tag, and cancelNotification and cancelAllNotifications cancel with that same
 * tag. activeNotifications holds (id, package name) pairs added by registerNotification, which
 * cancelAllNotifications walks. A push with an image URL is handed to PushCallback through
 * AndroidUtils.sendRequest instead of being posted here.
 */
package ru.fensazo.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.activity.PreloadActivity;

import unnamed.PushCallback;

public class NotificationUtils {


    /**
     * Created at class initialization, so BaseFensazoApp.getAppContext() must already return a
     * context when this class is first used.
     */
    public static final NotificationUtils INSTANCE = new NotificationUtils();
    public NotificationManager notificationManager;
    /**
     * Incremented before use, so the first generated id is 1; it is not synchronized.
     */
    public int idCounter = 0;
    /**
     * Static and set by the constructor; pushIntent reads it, so it depends on INSTANCE having
     * been created.
     */
    public static Context context;
    /**
     * Android's Pair compares both fields with equals, so contains and remove match by id and
     * package name; registerNotification keeps the list free of duplicates.
     */
    public ArrayList<Pair<Integer, String>> activeNotifications;

    public NotificationUtils() {
        context = BaseFensazoApp.getAppContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        activeNotifications = new ArrayList<>();
    }

    public static NotificationUtils getInstance() {
        return INSTANCE;
    }



    /**
     * Cancels with the package-name tag even when the id was never registered.
     */
    public synchronized void cancelNotification(int id){
        Pair<Integer, String> notification = new Pair<>(id, BaseFensazoApp.getAppContext().getPackageName());
        if(activeNotifications.contains(notification)) {
            activeNotifications.remove(notification);
        }
        notificationManager.cancel(BaseFensazoApp.getAppContext().getPackageName(), id);
    }

    public void registerNotification(int id) {
        Pair<Integer, String> notification = new Pair<>(id, BaseFensazoApp.getAppContext().getPackageName());
        if(!activeNotifications.contains(notification)) {
            activeNotifications.add(notification);
        }
    }

    /**
     * For each registered notification, cancels it and then posts a new download_rly_cancel
     * message with a fresh id, so three registered entries give three messages; the list is then
     * cleared.
     */
    public void cancelAllNotifications(){
        synchronized (this) {
            for (Pair<Integer, String> activeNotification : activeNotifications) {
                notificationManager.cancel(activeNotification.second, activeNotification.first);
                showResourceNotification(R.string.download_rly_cancel);
            }
            activeNotifications.clear();
        }
    }

    public int showResourceNotification(@StringRes int resourceId) {
        return showNotification(context.getString(resourceId));
    }

    /**
     * progress -1 and extID -1 give a plain tappable message with no progress bar and no action;
     * returns the id it posted with.
     */
    public int showNotification(String message) {
        idCounter++;
        buildNotification(message, idCounter, -1, null, -1, -1);
        return idCounter;
    }

    /**
     * progress 0 makes the notification ongoing with an indeterminate bar, and an extId above 0
     * adds a Cancel action.
     */
    public int showNotificationWithId(String message, int extId) {
        idCounter++;
        buildNotification(message, idCounter, 0, null, -1, extId);
        return idCounter;
    }

    /**
     * Passes 100 as the notificationId argument; the returned idCounter is not that id.
     */
    public int showPushNotification(String header, String body, String tag, int ledColor, String imageUrl, String fromPush,
                                    String pushId, String issueId, String articleId, String url) {
        showPushNotification(header, body, tag, ledColor, imageUrl, fromPush, pushId, 100, issueId, articleId, url);
        return idCounter;
    }

    /**
     * progress selects the layout: -3 adds a Reload action, -2 a Resume action, any other value a
     * Cancel action (actions only when extID is above 0), and 0 or more shows an ongoing bar. Push
     * extras are added only for a non-null notificationMessage with extType not -1; the callers in
     * this class all pass -1.
     */
    public void buildNotification(String message, int id, int progress, String notificationMessage, int extType, int extID) {
        Intent intent = new Intent(context, PreloadActivity.class);

        if (notificationMessage != null && extType != -1) {
            intent.putExtra("fromPush", notificationMessage);
            intent.putExtra("pushId", String.valueOf(extType));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setAutoCancel(true)
                .setContentTitle(message)
                .setContentText(message)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getString(R.string.appl_name));

        if (extID > 0) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            // Broadcast with only an action set: "Reload" for -3 and -2, "Cancel" otherwise.
            // Intents that differ only in extras match each other, so with request code 1 and
            // FLAG_UPDATE_CURRENT the newest extras replace those of an earlier intent with the
            // same action.
            Intent cancelIntent = new Intent();
            if (progress == -3 || progress == -2) {
                cancelIntent.setAction("Reload");
            } else cancelIntent.setAction("Cancel");
            cancelIntent.putExtra("NotificationExtID", extID);
            cancelIntent.putExtra("NotificationID", id);
            cancelIntent.putExtra("NotificationMessage", notificationMessage);
            PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(context, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Action action;
            switch (progress) {
                case -3:
                    action = new NotificationCompat.Action(R.drawable.reload, context.getResources().getString(R.string.reload), pendingCancelIntent);
                    break;
                case -2:
                    action = new NotificationCompat.Action(R.drawable.reload, context.getResources().getString(R.string.resume_download), pendingCancelIntent);
                    break;
                default:
                    action = new NotificationCompat.Action(R.drawable.cancel, context.getResources().getString(R.string.cancel), pendingCancelIntent);
                    break;
            }
            builder.addAction(action);
        }

        if (progress >= 0) {
            builder.setOngoing(true);
            // Example: progress 45 shows a bar at 45 of 100; exactly 0 shows an indeterminate bar.
            builder.setProgress(100, progress, progress == 0);
        }
        Notification notification = builder.build();

        notificationManager.notify(BaseFensazoApp.getAppContext().getPackageName(), id, notification);
    }

    /**
     * With a non-empty imageUrl, nothing is posted here and PushCallback receives every argument.
     * Without one, the notification is posted at once with the launcher icon. Any exception is
     * printed and swallowed.
     */
    public void showPushNotification(final String header, final String body, final String tag, final int ledColor, final String imageUrl, final String fromPush,
                                     final String pushId, final int notificationId, final String issueId, final String articleId, final String url) {
        try {

            if (imageUrl!= null && !imageUrl.equals("")) {
                AndroidUtils.sendRequest(imageUrl, new PushCallback(this, fromPush, pushId, issueId,
                        articleId, url, header, body, ledColor, tag, notificationId));
            } else {
                Intent intent = pushIntent(fromPush, pushId, issueId, articleId, url, header, body);

                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(icon)
                        .setAutoCancel(true)
                        .setContentTitle(header)
                        .setContentText(body)
                        .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .setTicker(header);

                Notification notification = builder.build();
                // No default sound or vibration; the LED blinks in ledColor, one second on and one
                // second off.
                notification.defaults = 0;
                notification.priority = Notification.PRIORITY_DEFAULT;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.ledARGB = ledColor;
                notification.ledOnMS = 1000;
                notification.ledOffMS = 1000;

                // A new push with the same tag and notificationId replaces the one shown.
                notificationManager.notify(tag, notificationId, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** What a tap on a push notification opens: MainActivity, with the push's target when it has one. */
    public static Intent pushIntent(String fromPush, String pushId, String issueId, String articleId, String url, String header, String body) {
        Intent intent = new Intent(context, MainActivity.class);
        if (fromPush!= null && pushId != null && !pushId.equals("-1")) {
            intent.putExtra("fromPush", fromPush);
            intent.putExtra("pushId", pushId);
            intent.putExtra("pushIssueId", issueId);
            intent.putExtra("pushArticleId", articleId);
            intent.putExtra("url", url);
            intent.putExtra("title", header);
            intent.putExtra("body", body);
        }
        return intent;
    }

    public void showDownloadNotification(String message, int id, String notificationMessage, int extId, boolean isResumable) {
        // Resumable downloads get the Resume action (-2), others the Reload action (-3); both
        // broadcast "Reload".
        int progress = isResumable ? -2 : -3;
        buildNotification(message, id, progress, notificationMessage, -1, extId);
    }

    public void showResourceDownloadNotification(@StringRes int resourceId, int id, String notificationMessage, int extId, boolean isResumable) {
        int progress = isResumable ? -2 : -3;
        buildNotification(context.getString(resourceId), id, progress, notificationMessage, -1, extId);
    }

    /**
     * progress is passed through, so 0 or more shows a bar and -2 or -3 picks the retry actions.
     */
    public void showNotificationWithProgress(String message, int id, int progress, int extID) {
        buildNotification(message, id, progress, null, -1, extID);
    }
}
