/*
 * Watches connectivity broadcasts and acts only on changes, keeping the previous state in the two
 * static flags between broadcasts. Going from offline to online schedules an app-wide refresh
 * broadcast two seconds later and calls NetworkTasksManager.cancelPendingCalls. Download tasks are
 * resubmitted one second after Wi-Fi appears, or after mobile data appears from a fully offline
 * state when downloads are not restricted to Wi-Fi.
 */
package ru.fensazo.android.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.util.Connectivity;

/**
 * Реагирует на появление или пропадание доступа к сети.
 */
public class NetworkStateListener extends BroadcastReceiver {

    /**
     * Static so the previous state survives between broadcasts; both start false, so the first
     * connected broadcast counts as a fresh connection.
     */
    public static boolean wasConnected = false;
    public static boolean wasWifiConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Either network type being connected counts as online; a null NetworkInfo for a type
        // counts as not connected.
        if ((netInfo != null && netInfo.isConnected()) || (wifi != null && wifi.isConnected())) {

            if (!wasConnected) {

                Handler handler = new Handler();
                handler.postDelayed(() -> {

                    // The refresh action name is the package name with "Refresh" appended.
                    Intent refresh = new Intent(BaseFensazoApp.getAppContext().getPackageName() + "Refresh");
                    BaseFensazoApp.getAppContext().sendBroadcast(refresh);
                }, 2000);
                NetworkTasksManager.cancelPendingCalls();
            }

            // wasWifiConnected tracks whether Wi-Fi was connected on the previous broadcast.
            if (wifi != null && wifi.isConnected()) {

                if (!wasWifiConnected) {
                    Handler handler = new Handler();
                    handler.postDelayed(DownloadManager::resubmitTasks, 1000);
                }
                wasWifiConnected = true;
            } else {
                wasWifiConnected = false;
                // Only mobile is connected here; downloads resume only if they may run on mobile
                // and the device was fully offline before, so a handover from Wi-Fi to mobile
                // resubmits nothing.
                if (!Connectivity.isLoadOnWifiOnly() && !wasConnected) {
                    Handler handler = new Handler();
                    handler.postDelayed(DownloadManager::resubmitTasks, 1000);
                }
            }
            wasConnected = true;
        } else {
            wasWifiConnected = false;
            wasConnected = false;
        }
    }
}
