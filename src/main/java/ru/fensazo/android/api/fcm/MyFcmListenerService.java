/*
 * Turns each incoming FCM message into a local notification. Topic messages are dropped unless the
 * topic is in the "gcmAllowedTopics" set. The data type then decides which of the issue, article
 * or URL fields are filled. Title, body, tag, colour and icon come from the notification block,
 * then from data keys, then from app defaults, before NotificationUtils shows the result.
 * Refreshed tokens are handed to FCMAPI.registerPushToken.
 */
package ru.fensazo.android.api.fcm;

import android.graphics.Color;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.fensazo.android.R;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.util.NotificationUtils;

public class MyFcmListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {

        String from = message.getFrom();
        Map data = message.getData();

        if (from.startsWith("/topics/")) {
            // message received from some topic.
            String topic = from.substring(8);
            //Check if user allowed this topic
            boolean can = false;
            // An exact, case-sensitive match is required; "/topics/" is 8 characters, so
            // "/topics/news" is checked as "news".
            for (String s : SharedPreferencesAPI.getStringSet("gcmAllowedTopics")) {
                if (s.equals(topic)) {
                    can = true;
                    break;
                }
            }
            if (!can){
                return;
            }
        }

        message.getData();

        // Ids stay at "-1" and the URL stays empty unless the message type sets them.
        String id_message = "-1", id_issue = "-1", id_article = "-1", id_url = "";

        if (message.getMessageId() != null) {
            id_message = message.getMessageId();
        }

        String title = null, body = null, image = "", type = null, text = null;

        if (data.get("type") != null){
            type = (String) data.get("type");
        }
        // "kzissue" fills id_issue from id, "kzarticle" fills id_article from id and id_issue from
        // issue_id, and "kzurl" fills id_url from url; any other or missing type keeps the
        // defaults.
        if (type != null && type.equals("kzissue")) {
            if (data.get("id") != null){
                id_issue = (String) data.get("id");
            }
        } else {
            if (type != null && type.equals("kzarticle")) {
                if (data.get("id") != null){
                    id_article = (String) data.get("id");
                }
                if (data.get("issue_id") != null){
                    id_issue = (String) data.get("issue_id");
                }
            } else {
                if (type != null && type.equals("kzurl")) {
                    if (data.get("url") != null){
                        id_url = (String) data.get("url");
                    }
                }
            }
        }


        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
        }

        if (message.getNotification() != null) {
            body = message.getNotification().getBody();
        }

        // An image is taken only when a notification block exists: its image URL first, then the
        // data's image_src, otherwise it stays empty.
        if (message.getNotification() != null) {
            if (message.getNotification().getImageUrl() != null) {
                image = message.getNotification().getImageUrl().toString();
            } else if (data.get("image_src") != null) {
                image = (String) data.get("image_src");
            }
        }
        // Used as the body fallback after the notification body and data gcm.notification.body.
        if (data.get("text") != null){
            text = data.get("text").toString();
        } else {
            text = getString(R.string.appl_name);
        }

        // The title falls back to data gcm.notification.title, then the app name. The tag defaults
        // to the package name plus "_pushes". The colour string goes through Color.parseColor,
        // which throws on an unparseable value; otherwise the resource colour is used. The icon
        // defaults to the image URL. The type may be null here.
        NotificationUtils.getInstance().showPushNotification(title != null ? title : data.get("gcm.notification.title") != null ? data.get("gcm.notification.title").toString() : getString(R.string.appl_name),
                body != null ? body : data.get("gcm.notification.body") != null ? data.get("gcm.notification.body").toString() : text,
                data.get("gcm.notification.tag") != null ? data.get("gcm.notification.tag").toString() : (getApplicationContext().getPackageName() + "_pushes"),
                data.get("gcm.notification.color") != null ? Color.parseColor(data.get("gcm.notification.color").toString()) : getResources().getColor(R.color.notification_background_color),
                data.get("gcm.notification.icon") != null ? data.get("gcm.notification.icon").toString() : image,
                type,
                id_message,
                id_issue,
                id_article,
                id_url);

    }


    @Override
    public void onNewToken(final String token) {

        Log.d("Firebase Listener", "Refreshed token: " + token);

        FCMAPI.registerPushToken(token);
    }
}
