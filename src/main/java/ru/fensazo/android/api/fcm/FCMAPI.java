/*
 * Static helpers for the push-token lifecycle. registerPushToken saves the token under "pushToken"
 * and registers the device with the Android id and the current user token. removePushToken deletes
 * it and unregisters, and sendHeartbeat requests push topics for the logged-in user. Token fetches
 * add completion listeners to FirebaseInstanceId that receive an optional SimpleCallback and, in
 * fetchTokenWithFlag, a resend flag. Every server call is enqueued asynchronously, and its outcome
 * is handled by the callback classes passed in.
 */
package ru.fensazo.android.api.fcm;

import androidx.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;

import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.util.AndroidUtils;

import unnamed.FetchTokenListener;
import unnamed.HeartbeatCallback;
import unnamed.SendTokenCallback;
import unnamed.TokenFetchListener;
import unnamed.UnregisterTokenCallback;

/**
 * Static helpers that keep the push token in shared preferences and report it to the Fensazo API.
 */
public class FCMAPI {
    public static void resendPushToken(String token){
        sendHeartbeat(token);
    }

    public static void registerPushToken(String token){
        SharedPreferencesAPI.putString("pushToken", token);
        String userToken = null;
        // With no logged-in user the registration is sent with a null user token.
        if (FensazoTokenObject.getInstance() != null) {
            userToken = FensazoTokenObject.getInstance().getToken();
        }
        FensazoApi.getApiInterface().registerPushDevice(token, AndroidUtils.getAndroidId(), userToken).enqueue(new SendTokenCallback());
    }

    public static void requestTokenRefresh(){
        FCMAPI.fetchToken(null);
    }

    public static void unregisterPushToken(){
        removePushToken();
    }

    public static void sendHeartbeat(String token) {
        FensazoTokenObject user = FensazoTokenObject.getInstance();
        // Without a logged-in user nothing is sent.
        if (user == null) return;
        FensazoApi.getApiInterface().getPushTopics(0, user.getToken()).enqueue(new HeartbeatCallback());
    }

    public static void refreshPushToken(boolean reSendToServer) {
        fetchTokenWithFlag(null, reSendToServer);
    }


    public static void fetchTokenWithFlag(final @Nullable SimpleCallback callback, boolean reSendToServer) {
        // The reSendToServer flag is handed to the listener, which acts once the instance id task
        // completes.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenFetchListener(reSendToServer, callback));
    }

    public static void fetchToken(final @Nullable SimpleCallback callback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new FetchTokenListener(callback));
    }


    /**
     * The local token is removed before the server call, and FensazoTokenObject.getInstance() must
     * be non-null here or this throws.
     */
    public static void removePushToken(){
        SharedPreferencesAPI.remove("pushToken");
        FensazoApi.getApiInterface().unregisterPushDevice(AndroidUtils.getAndroidId(), FensazoTokenObject.getInstance().getToken()).enqueue(new UnregisterTokenCallback());
    }

    /**
     * Completion hook with no arguments, passed to the token listeners.
     */
    public interface SimpleCallback {
        void call();
    }
}
