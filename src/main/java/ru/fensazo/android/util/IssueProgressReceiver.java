package ru.fensazo.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * is used with {@link ru.fensazo.android.api.download.DownloadManager}
 * register with {@link #register(Context)}
 * make sure to call {@link #unregister(Context)} in the opposite callback
 */
public abstract class IssueProgressReceiver extends BroadcastReceiver {

	/**
	 * Null means every issue is reported; otherwise only broadcasts for this id are handled.
	 */
	public final Integer issueId;

    /**
     * Creates multi-issue notifications receiver
     * @see #IssueProgressReceiver(int)
     */
    public IssueProgressReceiver() {
        this.issueId = null;
    }

    /**
     * Creates single-issue notification receiver
     * @param issueId issue to receive notifications for
     */
    public IssueProgressReceiver(int issueId) {
        this.issueId = issueId;
    }

    public void register(Context context) {
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("ru.fensazo.android.DownloadManager.ACTION_ISSUE_DOWNLOAD_STATUS"));
	}

	public void unregister(Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with no id extra are ignored.
		if (!"ru.fensazo.android.DownloadManager.ACTION_ISSUE_DOWNLOAD_STATUS".equals(intent.getAction())) return;

		final int id = intent.getIntExtra("id", -1);
		if (id == -1) return;

		boolean finish = intent.getBooleanExtra("finish", false);
		int progress = intent.getIntExtra("progress", 0);

		if (issueId == null) {
		    if (finish) {
		        onIssueFinished(id);
            } else {
                onIssueProgress(id, progress);
            }
        } else if (issueId == id) {
            if (finish) {
                onSingleIssueFinished();
            } else {
                onSingleIssueProgress(progress);
            }
        }
	}

	/**
	 * Called each time progress updated.
	 *
	 * @param id
	 *            issue id
	 * @param progress
	 *            download progress for the issue
	 */
	public void onIssueProgress(int id, int progress) {
        // Multi-issue receivers must override this or the first progress broadcast throws.
        throw new IllegalStateException("You must override onProgress(I, I) when using no-arg constructor");
	}

    /**
     * Called on progress if this receiver was constructed for a single issue
     * @see #IssueProgressReceiver(int)
     */
	public void onSingleIssueProgress(int progress) {
        // Single-issue receivers must override this or a progress broadcast throws.
        throw new IllegalStateException("You must override onProgress(I) when using single-issue constructor");
	}

	/**
	 * Called when issue has finished downloading.
	 *
	 * @param id
	 *            issue id
	 */
	public void onIssueFinished(int id) {
        throw new IllegalStateException("You must override onFinish(I) when using no-arg constructor");
	}

    /**
     * Called on finish if this receiver was constructed for a single issue.
     * @see #IssueProgressReceiver(int)
     */
    public void onSingleIssueFinished() {
		throw new IllegalStateException("You must override onFinish() when using single-issue constructor");
    }

}
