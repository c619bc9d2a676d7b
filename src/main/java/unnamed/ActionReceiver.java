/*
 * Reads the ids from the broadcast extras and dispatches on the action string to DownloadManager
 * and NotificationUtils. Any other action is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.util.NotificationUtils;

/**
 * Download notification actions: "Cancel" stops the issue's download and removes its
 * notification, "Reload" starts the download again under the same notification.
 */
public class ActionReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public ActionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both ids fall back to -1 when the extra is absent and are passed on without a check.
        int extId = intent.getIntExtra("NotificationExtID", -1);
        int notificationId = intent.getIntExtra("NotificationID", -1);
        if ("Cancel".equals(intent.getAction())) {
            DownloadManager.markCancelled(extId);
            NotificationUtils.getInstance().cancelNotification(notificationId);
        } else if ("Reload".equals(intent.getAction())) {
            // Reuses the same notification id, so the restarted download keeps the existing
            // notification; the message comes from the intent.
            DownloadManager.downloadIssueNotify(extId, notificationId, intent.getStringExtra("NotificationMessage"));
        }
    }
}
