/*
 * Merges an issues page into an IssuesListLayout's shared state. The static fill and failed are
 * also used by IssuesResponseCallback, so both callbacks end a load the same way. fill adds the
 * page's magazines and appends its items, then finish clears the running call, updates loadSkipped
 * and the empty view, notifies loadedCallback and runs pending actions.
 */
package unnamed;

import java.util.ArrayList;

import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.view.IssuesListLayout;

/**
 * Section loads and further pages of an IssuesListLayout: the page is appended, unless the layout
 * was reset (markLoadComplete) since, in which case it replaces the list.
 */
public class IssuesListCallback extends ResponseCallback<IssuesResponse> {
    private final IssuesListLayout layout;

    public IssuesListCallback(IssuesListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSuccess(IssuesResponse response) {
        // A set loaded flag means the held list is stale. The list is cleared once and the flag
        // reset, so later pages of the same load append instead.
        if (layout.loaded) {
            layout.issues.clear();
            layout.loaded = false;
        }
        fill(layout, response);
    }

    @Override
    public void onError(int code, String message) {
        failed(layout);
    }

    static void fill(IssuesListLayout layout, IssuesResponse response) {
        IssuesResponseCallback.addMagazines(layout, response);
        // A null item list is treated as an empty page, so addIssues never receives null.
        layout.addIssues(response.items != null ? response.items : new ArrayList<>());
        // An empty page sets pageEmpty, which stops further paging even when count reports more
        // issues.
        IssuesResponseCallback.finish(layout, response.count, response.items == null || response.items.isEmpty());
    }

    static void failed(IssuesListLayout layout) {
        // Clearing issuesCall marks that no request is running. Unlike finish, loadSkipped and the
        // empty view are left as they were.
        layout.issuesCall = null;
        if (layout.loadedCallback != null) {
            layout.loadedCallback.onLoaded(layout.isEmpty());
        }
        layout.runPendingActions();
    }
}
