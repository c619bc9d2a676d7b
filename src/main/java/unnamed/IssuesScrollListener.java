/*
 * On every scroll event it asks the layout whether more should load and, if so, starts the next
 * page; the decision rests entirely with shouldLoadMore.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import ru.fensazo.android.view.IssuesListLayout;

/**
 * Loads the next page when the list nears its end.
 */
public class IssuesScrollListener extends RecyclerView.OnScrollListener {
    private final IssuesListLayout layout;

    public IssuesScrollListener(IssuesListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // dx and dy are ignored, so the check runs on each scroll callback in either direction.
        if (layout.shouldLoadMore()) {
            layout.loadPageData();
        }
    }
}
