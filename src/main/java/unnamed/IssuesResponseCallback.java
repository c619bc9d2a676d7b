/*
 * Handles the first page of a category feed for an IssuesListLayout. The current issues are
 * cleared before IssuesListCallback.fill appends the response, so the result replaces the list.
 * Its static helpers addMagazines and finish are the shared steps fill uses to merge magazines and
 * to close a load.
 */
package unnamed;

import android.view.View;

import java.util.HashSet;

import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.view.IssuesListLayout;

/**
 * First page of a category feed (IssuesListLayout.loadCategory, also on pull to refresh): the
 * response replaces the list.
 */
public class IssuesResponseCallback extends ResponseCallback<IssuesResponse> {
    private final IssuesListLayout layout;

    public IssuesResponseCallback(IssuesListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSuccess(IssuesResponse response) {
        // Cleared unconditionally, whereas IssuesListCallback clears only when the layout's loaded
        // flag is set.
        layout.issues.clear();
        IssuesListCallback.fill(layout, response);
    }

    @Override
    public void onError(int code, String message) {
        IssuesListCallback.failed(layout);
    }

    static void addMagazines(IssuesListLayout layout, IssuesResponse response) {
        // The magazine set is created on first use and only grows; HashSet drops magazines already
        // added from earlier pages.
        if (layout.magazines == null) {
            layout.magazines = new HashSet<>();
        }
        if (response.magazines != null) {
            layout.magazines.addAll(response.magazines);
        }
    }

    static void finish(IssuesListLayout layout, int count, boolean pageEmpty) {
        layout.issuesCall = null;
        // Example: with count 40 and 40 issues held after this page, loadSkipped is true. With
        // count 40, 20 held and a non-empty page, it is false, so more pages may load.
        layout.loadSkipped = pageEmpty || layout.getIssueCount() >= count;
        layout.emptyView.setVisibility(layout.isEmpty() ? View.VISIBLE : View.GONE);
        if (layout.loadedCallback != null) {
            // The callback receives whether the list is empty after this load.
            layout.loadedCallback.onLoaded(layout.isEmpty());
        }
        layout.runPendingActions();
    }
}
