/*
 * ItemTouchHelper callback that turns dragging off, allows only an upward swipe, and removes the
 * swiped card's issue through the layout.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ru.fensazo.android.view.IssuesListLayout;

/**
 * A card of the horizontal (non-grid) list swiped up leaves the list.
 */
public class SwipeToRemoveCallback extends ItemTouchHelper.SimpleCallback {
    private final IssuesListLayout layout;

    public SwipeToRemoveCallback(IssuesListLayout layout) {
        // 0 means no drag directions; UP is the only swipe direction.
        super(0, ItemTouchHelper.UP);
        this.layout = layout;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swiping is off in grid mode and for any row at or past visibleIssues.size(); for
        // example, with 3 visible issues, position 3 can't be swiped.
        return layout.isGridMode() || viewHolder.getAdapterPosition() >= layout.adapter.visibleIssues.size()
                ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Moves are never accepted.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The holder's position is read at swipe time and mapped into visibleIssues; getSwipeDirs
        // keeps swipes to rows inside that list.
        layout.removeIssue(layout.adapter.visibleIssues.get(viewHolder.getAdapterPosition()));
    }
}
