/*
 * Answers network questions through ConnectivityManager: whether Wi-Fi or mobile is connected,
 * whether any network is up, and the user's stored "load_on_wifi_only" preference. Two methods
 * take a Context; the rest use the application context from BaseFensazoApp.
 */
package ru.fensazo.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.api.SharedPreferencesAPI;

public class Connectivity {

    /**
     * Looks only at the active network, so an idle Wi-Fi link behind an active mobile connection
     * reports false.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo netInfo = getActiveNetworkInfo(context);
        return netInfo != null && netInfo.isConnected()
            && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Reads the preference flag only; it does not check the current connection.
     */
    public static boolean isLoadOnWifiOnly() {
        return SharedPreferencesAPI.getBoolean("load_on_wifi_only");
    }

    /**
     * Counts a network that is still connecting as available, not only a connected one.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) BaseFensazoApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (mNetInfo != null && mNetInfo.isConnectedOrConnecting())
                || (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * True when the mobile network is connected, whether or not Wi-Fi is connected too.
     */
    public static boolean isConnectedMobile() {
        ConnectivityManager conMgr = (ConnectivityManager) BaseFensazoApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mNetInfo != null && mNetInfo.isConnected();
    }

    public static boolean isWifiAvailable() {
        boolean wifi = false;
        ConnectivityManager manager = (ConnectivityManager) BaseFensazoApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Scans every network the manager reports and matches type name "WIFI" ignoring case. An
        // exception for one entry is logged and the loop goes on with the next.
        NetworkInfo[] info = manager.getAllNetworkInfo();
        for (NetworkInfo anInfo : info) {
            try {
                if (anInfo.getTypeName().equalsIgnoreCase("WIFI") && anInfo.isConnected()) {
                    wifi = true;
                }
            } catch (Exception e) {
                Log.e("Connectivity", "err", e);
            }
        }
        return wifi;
    }
}
