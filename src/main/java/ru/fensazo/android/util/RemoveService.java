/*
 * Service with no binding that cancels every registered notification when the app's task is
 * removed from recents. START_STICKY asks the system to recreate it after it is killed.
 */
package ru.fensazo.android.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

public class RemoveService extends Service {


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Logs at error level with the same text as tag and message.
        Log.e("Remove_All","Remove_All");
        NotificationUtils.getInstance().cancelAllNotifications();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
