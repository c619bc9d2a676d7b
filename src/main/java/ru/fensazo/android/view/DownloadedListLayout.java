/*
 * A vertical LinearLayout holding a RecyclerView of the issues that DownloadManager has cached,
 * shown either as a grid or as a horizontal row. Construction sizes the content from the display,
 * builds both layout managers, attaches an adapter and loads the cached issues at once. The issues
 * list and issuesResponse are shared state, read by position by the adapter, the view holders and
 * the item decoration. Tapping a cover opens ReaderActivity with the issue as JSON. Tapping delete
 * only passes the issue to the ItemDeletionListener; the issue leaves the list only through
 * removeIssue. The layout hides itself while the list is empty.
 */
package ru.fensazo.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.fensazo.android.R;
import ru.fensazo.android.activity.ReaderActivity;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.IssueResponseEx;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.ClickableRecyclerAdapter;
import ru.fensazo.android.util.SelfVisibilityChecker;

public class DownloadedListLayout extends LinearLayout implements SelfVisibilityChecker {
    public IssueAdapter adapter;
    /**
     * Replaced as a whole by reloadIssues and shrunk by removeIssue.
     */
    public ArrayList<IssueObject> issues;
    /**
     * Created on the first reload; it supplies the magazine looked up for each issue when items
     * are bound.
     */
    public IssuesResponse issuesResponse;
    public ItemDeletionListener deletionListener;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    public LinearLayoutManager linearLayoutManager;
    public boolean gridMode = true;
    /**
     * Height added above the first grid row, or above every row item, so content starts below the
     * toolbar.
     */
    public final int screenSpacing = AndroidUtils.getToolbarHeight();
    public final int labelHeight = AndroidUtils.scaleToDensity(48);
    public final int cardSpacing = AndroidUtils.scaleToDensity(10);
    /**
     * Display width minus the side padding on both edges; for example 1080 − 2 × 32 = 1016.
     */
    public int contentWidth;
    public int screenHeight;
    /**
     * Either 2 or 4, set by updateSpanCount; the decoration uses it to tell which items are in the
     * first row.
     */
    public int spanCount = 2;

    /**
     * Field initializers run before the constructor body, so padding is already set when
     * setupViews uses it.
     */
    public int padding = getResources().getDimensionPixelOffset(R.dimen.main_padding);

    public DownloadedListLayout(Context context) {
        super(context);
        setupViews();
    }

    public DownloadedListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public DownloadedListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownloadedListLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews();
    }


    public void setItemDeletionListener(ItemDeletionListener deletionListener) {
        this.deletionListener = deletionListener;
    }

    @Override
    public void checkVisibility() {
        // Hidden while there are no downloaded issues, shown again once there are.
        setVisibility(issues.size() == 0 ? GONE : VISIBLE);
    }

    public final void setupViews() {
        setOrientation(VERTICAL);
        int displayWidth = AndroidUtils.getDisplaySize().x;
        contentWidth = displayWidth - 2 * padding;
        screenHeight = AndroidUtils.getDisplaySize().y;
        // In list mode the items scroll horizontally in one row.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);

        // The span count of 2 given here is at once replaced by updateSpanCount.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        updateSpanCount();
        recyclerView = new RecyclerView(getContext());
        // itemSpacing (20 dp) separates items in list mode; edgeSpacing (cardSpacing) surrounds
        // each card in grid mode.
        recyclerView.addItemDecoration(new CustomSpaceItemDecoration(AndroidUtils.scaleToDensity(20), cardSpacing));
        recyclerView.setPadding(padding, 0, padding, 0);

        adapter = new IssueAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridMode ? gridLayoutManager : linearLayoutManager);
        // Items can scroll into the side padding instead of being clipped at it.
        recyclerView.setClipToPadding(false);
        addView(recyclerView);
        // Runs during construction, so cached issues are listed as soon as the view exists.
        reloadIssues();
    }

    public boolean isGridMode() {
        return gridMode;
    }

    public final void reloadIssues() {
        ArrayList<IssueObject> newIssues = new ArrayList<>();

        if (issuesResponse == null) {
            issuesResponse = new IssuesResponse();
            // items points at whatever list issues holds at this moment; later reloads assign a
            // new list to issues without updating items.
            issuesResponse.items = issues;
            issuesResponse.magazines = new ArrayList<>();
        }
        // Each cached entry pairs an issue with its magazine.
        Iterable<IssueResponseEx> cachedIssues = DownloadManager.iterateCachedIssues(true);

        for (IssueResponseEx issue : cachedIssues) {
            newIssues.add(issue.issue);
            // Magazines are appended on every reload and never cleared, so this list grows with
            // each call.
            issuesResponse.magazines.add(issue.magazine);
        }

        issues = newIssues;

        // A full refresh, because the whole list has been replaced.
        adapter.notifyDataSetChanged();

        checkVisibility();

    }

    public void toggleLayout() {
        gridMode = !gridMode;
        // A new adapter forces new view holders, because onCreateViewHolder sizes each item for
        // the current mode.
        adapter = new IssueAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridMode ? gridLayoutManager : linearLayoutManager);
        updateSpanCount();
    }

    public final void updateSpanCount() {
        // 4 columns only on a tablet in landscape; phones use 2 in either orientation.
        spanCount = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AndroidUtils.isTablet() ? 4 : 2;
        gridLayoutManager.setSpanCount(spanCount);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    public void removeIssue(IssueObject issue) {
        // The index is taken before removal so the adapter can be told which row disappeared;
        // indexOf matches with equals.
        int index = issues.indexOf(issue);
        issues.remove(issue);
        adapter.notifyItemRemoved(index);
    }

    public interface ItemDeletionListener {
        void onIssueDeleted(IssueObject issue);
    }

    private class IssueAdapter extends ClickableRecyclerAdapter<IssueViewHolder> {
        /**
         * Records the height of the most recently created item.
         */
        public int itemHeight = 0;
        public int extraCounter = 0;

        public IssueAdapter() {}

        @Override
        public int getItemCount() {

            return issues == null ? 0 : issues.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.item_downloaded_issue, parent, false);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            // On a phone at density 3 with contentWidth 1016, a grid item is 508 px wide and 677 +
            // 144 − 60 = 761 px high; the cover height is 1.333 times its width, plus the label.
            if (AndroidUtils.isTablet()) {
                if (DownloadedListLayout.this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // Tablets in portrait use the same sizing as phones: half the width in a grid,
                    // two thirds of it in a row.
                    layoutParams.width = (int) (isGridMode() ? contentWidth / 2 : contentWidth / 1.5f);
                    layoutParams.height = itemHeight = (int) (layoutParams.width * 1.333f) + labelHeight - (isGridMode() ? cardSpacing * 2 : 0);
                } else {
                    if (isGridMode()) {
                        // In a landscape tablet grid each item takes a quarter of the content
                        // width.
                        layoutParams.width = contentWidth / 4;
                        layoutParams.height = itemHeight = (int) (layoutParams.width * 1.333f) + labelHeight - cardSpacing * 2;


                    } else {
                        // In a landscape tablet row the height drives the size. For example,
                        // screen height 1600 at density 2 gives 1280 − 60 = 1220 px, and the width
                        // is (1220 − 96) / 1.333 ≈ 843 px.
                        layoutParams.height = itemHeight = (int) (screenHeight * 0.8f) - AndroidUtils.scaleToDensity(30);
                        layoutParams.width = (int) ((itemHeight - labelHeight) / 1.333f);
                    }
                }
            } else {

                layoutParams.width = (int) (isGridMode() ? contentWidth / 2 : contentWidth / 1.5f);
                layoutParams.height = itemHeight = (int) (layoutParams.width * 1.333f) + labelHeight - (isGridMode() ? cardSpacing * 2 : 0);
            }
            v.setLayoutParams(layoutParams);
            return new IssueViewHolder(this, v);
        }


        @Override
        public void onItemClick(IssueViewHolder holder) {
            // The position comes from the RecyclerView at click time, and the range check covers a
            // child that no longer maps to a row.
            final int position = recyclerView.getChildAdapterPosition(holder.itemView);

            if (position >= 0 && position < issues.size()) {
                IssueObject issue = issues.get(position);

                if (issue != null) {
                    Intent intent = new Intent(DownloadedListLayout.this.getContext(), ReaderActivity.class);
                    // The issue is serialized with Gson into the "issue" extra.
                    intent.putExtra("issue", new Gson().toJson(issue));
                    DownloadedListLayout.this.getContext().startActivity(intent);
                }

            }

        }

        @Override
        public void onBindViewHolder(IssueViewHolder holder, int position) {
            if (position < issues.size()) {
                // The magazine is looked up by id in the magazines gathered by reloadIssues.
                MagazineObject magazine = issuesResponse.getMagazineById(issues.get(position).magazineId);
                holder.bind(issues.get(position), magazine);

            }

        }
    }

    private class IssueViewHolder extends RecyclerView.ViewHolder {
        public final TextView magazineNameView;
        public final TextView dateView;
        public final ImageProgressView coverView;

        public IssueViewHolder(final ClickableRecyclerAdapter<? super IssueViewHolder> adapter, View itemView) {
            super(itemView);
            magazineNameView = (TextView) itemView.findViewById(R.id.magazin_name_text_view);
            dateView = (TextView) itemView.findViewById(R.id.date_and_number_text_view);
            coverView = (ImageProgressView) itemView.findViewById(R.id.issue_cover_view);
            itemView.findViewById(R.id.delete_button).setOnClickListener(view -> {

                // Uses the adapter position at click time, so the current item is deleted even
                // after earlier removals; an item already being removed has none.
                if (deletionListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    deletionListener.onIssueDeleted(issues.get(getAdapterPosition()));
                }
            });
            // A tap on the cover goes to the adapter's onItemClick with this holder.
            coverView.setOnClickListener(view -> adapter.onItemClick(this));
        }

        public void bind(IssueObject issue, MagazineObject magazine) {
            coverView.setImageURI(issue.getLargeImageUrl());
            magazineNameView.setText(magazine.name);
            dateView.setText(issue.getShortNumAndDate(magazine));
        }
    }

    public class CustomSpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int itemSpacing;
        public final int edgeSpacing;

        public CustomSpaceItemDecoration(int itemSpacing, int edgeSpacing) {
            this.itemSpacing = itemSpacing;
            this.edgeSpacing = edgeSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // In a grid every card gets edge spacing on all sides; with spanCount 2, positions 0
            // and 1 also get the toolbar height on top.
            if (gridMode) {
                // The first row also leaves room for the toolbar
                outRect.set(edgeSpacing, edgeSpacing + (position < spanCount ? screenSpacing : 0), edgeSpacing, edgeSpacing);
            } else {
                // In list mode every item except the last gets a gap on its right, and each item
                // gets the top offset because all items share one row.
                if (position != parent.getAdapter().getItemCount() - 1) {
                    outRect.right = itemSpacing;
                }
                outRect.top = itemSpacing + screenSpacing;
            }
        }
    }
}
