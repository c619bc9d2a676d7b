package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.view.BookmarksLayout;

/**
 * Answer to deleting all bookmarks of the shown issue: its thumbnails are cleared and the
 * bookmarked issues are loaded again.
 */
public class DeleteBookmarksCallback implements Callback<Object> {
    private final BookmarksLayout layout;

    public DeleteBookmarksCallback(BookmarksLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        // Runs for any HTTP status, error codes included, so thumbnails are cleared and bookmarks
        // reloaded even when the server refused.
        layout.bookmarkedPages = null;
        layout.adapter.clearItems();
        layout.reloadBookmarks();
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        FragmentResponseCallback.fail(t, layout.fragment);
    }
}
