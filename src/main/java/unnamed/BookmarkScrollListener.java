/*
 * Tracks the bookmarks strip's horizontal scroll in the recycler view's scrollOffset. Once
 * scrolling settles, it reports the issue at getCurrentPosition to the layout's
 * itemSelectListener.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import ru.fensazo.android.view.IssuesListLayout;

/**
 * Bookmarks strip: keeps the tracked horizontal offset and, when scrolling stops, selects the
 * issue at that offset.
 */
public class BookmarkScrollListener extends RecyclerView.OnScrollListener {
    private final IssuesListLayout layout;

    public BookmarkScrollListener(IssuesListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Summing every dx keeps scrollOffset in step with the content; vertical dy is ignored.
        layout.recyclerView.scrollOffset += dx;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || layout.itemSelectListener == null) {
            return;
        }
        int position = layout.recyclerView.getCurrentPosition();
        // Skips a position outside allIssues, such as -1 or the list size, which would make get
        // throw.
        if (position >= 0 && position < layout.adapter.allIssues.size()) {
            layout.itemSelectListener.onIssueSelected(layout.adapter.allIssues.get(position));
        }
    }
}
