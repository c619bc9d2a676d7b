/*
 * On each broadcast, if Wi-Fi is available, drains the shared static queue of pending downloads
 * and hands each entry's issue id, notification id and name to DownloadManager.
 */
package ru.fensazo.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.fensazo.android.api.download.DownloadManager;

public class WifiDownloader extends BroadcastReceiver {
    public static Queue<PendingDownload> pendingDownloads = new ConcurrentLinkedQueue<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without Wi-Fi the queue is left untouched, so its entries wait for a later broadcast.
        if (!Connectivity.isWifiAvailable()) {
            return;
        }
        while (pendingDownloads.size() > 0) {
            PendingDownload p = pendingDownloads.remove();
            DownloadManager.downloadIssueNotify(p.id, p.notificationId, p.name);
        }
    }

    private static class PendingDownload {
        public int id;
        public int notificationId;
        public String name;
    }
}
