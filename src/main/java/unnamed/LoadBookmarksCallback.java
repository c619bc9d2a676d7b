/*
 * Loads the bookmarks card in two steps. The Retrofit response with bookmarked page numbers is
 * stored on the layout, then DownloadManager loads the full issue and the layout's adapter is
 * updated from it. Both success paths compare layout.issue with the issue captured at construction
 * and drop results for an issue no longer selected. Failures of either step go to
 * FragmentResponseCallback.fail with the layout's fragment.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.download.FullIssue;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.view.BookmarksLayout;

/**
 * Bookmarked pages of the issue chosen in the bookmarks card; the issue itself is then loaded for
 * its page thumbnails.
 */
public class LoadBookmarksCallback implements Callback<Set<Integer>> {
    private final BookmarksLayout layout;
    private final IssueObject issue;

    public LoadBookmarksCallback(BookmarksLayout layout, IssueObject issue) {
        this.layout = layout;
        this.issue = issue;
    }

    @Override
    public void onResponse(Call<Set<Integer>> call, Response<Set<Integer>> response) {
        // a later selection wins
        if (layout.issue != issue) {
            return;
        }
        // A missing body becomes an empty set, so bookmarkedPages is never null after this line;
        // it is set before the issue load starts.
        layout.bookmarkedPages = response.body() != null ? response.body() : new HashSet<>();
        DownloadManager.loadIssueForFragment(issue.id, layout.fragment, new DownloadManager.Callback<FullIssue>() {
            @Override
            public void onSuccess(FullIssue result) {
                // Checked again because the selection can change while the issue is loading.
                if (layout.issue == issue) {
                    layout.adapter.updateFromIssue(result);
                }
            }

            @Override
            public void onError(Throwable cause) {
                // No selection check is made here, so an error is reported even if another issue
                // has been selected meanwhile.
                FragmentResponseCallback.fail(cause, layout.fragment);
            }
        });
    }

    @Override
    public void onFailure(Call<Set<Integer>> call, Throwable t) {
        FragmentResponseCallback.fail(t, layout.fragment);
    }
}
