/*
 * Handles the okhttp response for a push notification's image, with the fields holding everything
 * needed to build the notification. When the request fails or the bytes do not decode,
 * NotificationUtils.showPushNotification posts it with a null image. Otherwise the notification is
 * built here with the tap intent from NotificationUtils.pushIntent and the image as large icon and
 * big picture. It is posted through the shared notificationManager under tag and notificationId.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import ru.fensazo.android.R;
import ru.fensazo.android.util.NotificationUtils;

/**
 * Receives the image of a push notification and posts the notification NotificationUtils
 * .showPushNotification posts without an image, with the image as large icon and big picture.
 * When the image cannot be fetched or decoded, the notification is posted without it.
 */
public class PushCallback implements Callback {
    public final NotificationUtils notificationUtils;
    public final String fromPush, pushId, issueId, articleId, url, header, body, tag;
    public final int ledColor, notificationId;

    /**
     * The argument order differs from the field declarations: ledColor comes before tag, and
     * notificationId is last.
     */
    public PushCallback(NotificationUtils notificationUtils, String fromPush, String pushId, String issueId, String articleId,
                        String url, String header, String body, int ledColor, String tag, int notificationId) {
        this.notificationUtils = notificationUtils;
        this.fromPush = fromPush;
        this.pushId = pushId;
        this.issueId = issueId;
        this.articleId = articleId;
        this.url = url;
        this.header = header;
        this.body = body;
        this.ledColor = ledColor;
        this.tag = tag;
        this.notificationId = notificationId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        notificationUtils.showPushNotification(header, body, tag, ledColor, null, fromPush, pushId, notificationId, issueId, articleId, url);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The whole body is read into memory; BitmapFactory.decodeByteArray returns null for bytes
        // it cannot decode, which leads to the image-less path.
        byte[] bytes = response.body().bytes();
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (image == null) {
            notificationUtils.showPushNotification(header, body, tag, ledColor, null, fromPush, pushId, notificationId, issueId, articleId, url);
            return;
        }
        Intent intent = NotificationUtils.pushIntent(fromPush, pushId, issueId, articleId, url, header, body);

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching earlier pending intent has its
        // extras replaced by this intent's. FLAG_IMMUTABLE prevents other apps filling in the
        // intent, and setAutoCancel removes the notification when it is tapped.
        Notification notification = new NotificationCompat.Builder(NotificationUtils.context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(image)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(body))
                .setAutoCancel(true)
                .setContentTitle(header)
                .setContentText(body)
                .setContentIntent(PendingIntent.getActivity(NotificationUtils.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setTicker(header)
                .build();
        // FLAG_SHOW_LIGHTS makes the device use ledARGB; the LED blinks in ledColor, 1000 ms on
        // and 1000 ms off.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = ledColor;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 1000;
        // Notifying with a tag and id pair already shown replaces that notification.
        notificationUtils.notificationManager.notify(tag, notificationId, notification);
    }
}
