/*
 * Adds pull-to-refresh to the issues list. After the base views are built, the recycler view is
 * moved into a swipe-refresh container. A pull reloads the current feed, and a queued pending
 * action clears the spinner. Refresh is allowed only in grid mode, following the saved preference
 * at creation and then each toggle.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.util.AndroidUtils;

public final class SwipeRefreshIssuesList extends IssuesListLayout {
  public CustomSwipeToRefresh swipeRefresh;

  public SwipeRefreshIssuesList(Context context) {
    super(context);
  }

  public SwipeRefreshIssuesList(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SwipeRefreshIssuesList(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override public void initViews(TypedArray typedArray) {
    super.initViews(typedArray);

    // The recycler view must be detached from this layout before the container can take it as a
    // child.
    removeView(recyclerView);

    swipeRefresh = new CustomSwipeToRefresh(getContext());
    swipeRefresh.setAllowRefresh(SharedPreferencesAPI.getBoolean("issuesGridMode"));
    swipeRefresh.addView(recyclerView);
    swipeRefresh.setOnRefreshListener(() -> {
        loadCategory(feedId);
    });
    // Queued into the base class's pendingActions rather than run here, so the spinner is cleared
    // only when those actions are run.
    pendingActions.add(() -> {
        swipeRefresh.setRefreshing(false);
    });
    // The spinner starts at the toolbar height and settles at twice that, so it appears below the
    // toolbar.
    swipeRefresh.setProgressViewOffset(false, AndroidUtils.getToolbarHeight(),
                                 AndroidUtils.getToolbarHeight() * 2);

    addView(swipeRefresh);
  }

  @Override public void toggleGridMode() {
    super.toggleGridMode();

    // Keeps refresh permission matched to the mode that the base toggle has just switched to.
    swipeRefresh.setAllowRefresh(isGridMode());
  }

  public void scrollToEdge(boolean toBottom) {
    if (recyclerView != null) {
      if (getIssueCount() > 0) {
          // With 10 issues, the bottom edge is position 9. An empty list scrolls nowhere.
          int pos = toBottom ? (getIssueCount() - 1) : 0;
        recyclerView.scrollToPosition(pos);
      }
    }
  }
}
