/*
 * Shows bookmarks in three parts: an issues list in bookmarks mode, a horizontal strip of
 * thumbnails of the chosen issue's bookmarked pages, and an underlined link that deletes that
 * issue's bookmarks after a confirmation dialog. A tap on an issue in the list calls loadIssue,
 * which stores the issue and requests its bookmarked pages, passing this layout to the request
 * callback. BookmarksAdapter reads the outer issue and bookmarkedPages fields to build its items
 * and to open the reader, so both must be set before updateFromIssue or a click runs. Only the
 * constructors taking attributes call initViews, which inflates and binds the children.
 */
package ru.fensazo.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.List;
import java.util.Set;

import ru.fensazo.android.R;
import ru.fensazo.android.activity.ReaderActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.download.FullIssue;
import ru.fensazo.android.api.object.ImageObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.fragment.BaseFragment;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.fragment.MyShelfFragment;
import ru.fensazo.android.fragment.reader.BookmarkedImageView;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.ClickableRecyclerAdapter;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.SelfVisibilityChecker;

import unnamed.DeleteBookmarksCallback;
import unnamed.LoadBookmarksCallback;

public class BookmarksLayout extends FrameLayout implements SelfVisibilityChecker {
    @BindView(R.id.bookmarked_issues_layout)
    public IssuesListLayout issuesListLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    @BindView(R.id.delete_bookmarks_text_view)
    public CustomTextView deleteBookmarks;

    public IssueObject issue;
    public Set<Integer> bookmarkedPages;
    public AlertDialog deleteDialog;
    public MyShelfFragment.LoadingInterface loadingCallback;

    public BookmarksAdapter adapter;
    public BaseFragment fragment;

    /**
     * Does not call initViews, so the bound views and the adapter stay null until initViews is
     * called.
     */
    public BookmarksLayout(Context context) {
        super(context);
    }

    /**
     * Does nothing offline. Otherwise the list is marked load-complete before loading, and once
     * loading finishes this layout is reported to loadingCallback, which must already be set
     * through setLoadCallback.
     */
    public void reloadBookmarks() {
        if (Connectivity.isNetworkAvailable()) {
            issuesListLayout.markLoadComplete();
            issuesListLayout.loadBookmarks(aBoolean -> loadingCallback.updateVisibility(BookmarksLayout.this));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setHostFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setLoadCallback(MyShelfFragment.LoadingInterface callback) {
        loadingCallback = callback;
    }

    public BookmarksLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Returns early while a delete dialog is already showing, so repeated taps do not stack
     * dialogs.
     */
    public final void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing())
            return;

        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getContext());
        deleteDialogBuilder
                .setMessage(getContext().getResources().getString(R.string.bookmarks_deletion_alert_message))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getContext().getResources().getString(R.string.delete), (dialog, which) -> {
                    // The request is sent only when both an issue and its bookmarked pages are
                    // known; otherwise the dialog just closes.
                    if (bookmarkedPages != null && issue != null) {
                        // Joins the page numbers in set iteration order, each followed by a comma;
                        // for example, pages {3, 7} can give "3,7,".
                        String pages = "";
                        for (Integer bookmark : bookmarkedPages) {
                            pages += bookmark + ",";
                        }
                        if (Connectivity.isNetworkAvailable()) {
                            FensazoApi.getApiInterface()
                                    .removeBookmark(issue.id, pages, FensazoTokenObject.getInstance().getToken())
                                    .enqueue(new DeleteBookmarksCallback(BookmarksLayout.this));
                        }
                        else {
                            // Offline, no request is made and the no-connection dialog is shown
                            // instead.
                            IssueFragment.showNoConnectionDialog(getContext());
                        }
                    }
                    // Closes the dialog in every case, whether a request was sent, the device was
                    // offline or nothing was known.
                    dialog.cancel();
                })
                .setNegativeButton(getContext().getResources().getString(R.string.cancel), (dialog, which) -> {
                    dialog.cancel();
                });
        deleteDialog = deleteDialogBuilder.create();
        deleteDialog.show();
    }

    public void initViews() {
        // Inflating with this as the root attaches layout_bookmarks as a child, and
        // ButterKnife.bind must run before any bound field is used below.
        View layout = FrameLayout.inflate(getContext(), R.layout.layout_bookmarks, this);
        ButterKnife.bind(this, layout);

        // Taps on an issue in the list are routed to loadIssue.
        issuesListLayout.setInBookmarksMode(this::loadIssue);
        issuesListLayout.setTitleVisibility(GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Puts a gap of 15, scaled by AndroidUtils.scaleToDensity, after each thumbnail except the
        // last.
        recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(AndroidUtils.scaleToDensity(15)));
        adapter = new BookmarksAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

        // The OR keeps the existing paint flags and adds underlining.
        deleteBookmarks.setPaintFlags(deleteBookmarks.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        deleteBookmarks.setOnClickListener((view) -> showDeleteDialog());
    }

    /**
     * Holds bookmarks as two parallel arrays indexed by adapter position: urls gives each
     * thumbnail image, and pages gives the page index it stands for.
     */
    public class BookmarksAdapter extends ClickableRecyclerAdapter<BookmarkViewHolder> {
        public final RecyclerView recyclerView;
        public String[] urls;
        public int[] pages;
        public int selectedIndex;

        public BookmarksAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Walks the issue's thumbnails in page order and keeps those whose index is in
         * bookmarkedPages. For example, five thumbnails with bookmarks {1, 3} give urls [thumb1,
         * thumb3] and pages [1, 3]; the arrays are sized to the bookmark count.
         */
        public void updateFromIssue(FullIssue issue) {
            urls = new String[bookmarkedPages.size()];
            pages = new int[bookmarkedPages.size()];

            int i = 0;
            int counter = 0;
            List<ImageObject> thumbs = issue.issue.getThumbs();
            for (int size = thumbs.size(); i < size; ++i) {
                if (bookmarkedPages.contains(i)) {
                    urls[counter] = thumbs.get(i).url;
                    pages[counter] = i;
                    counter++;
                }
            }
            notifyDataSetChanged();
        }

        public void clearItems() {
            // A null urls makes getItemCount return 0, which empties the strip.
            urls = null;
            notifyDataSetChanged();
        }

        @Override
        public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark, parent, false);
            return new BookmarkViewHolder(v, this);
        }

        @Override
        public void onItemClick(BookmarkViewHolder vh) {
            // Saves the clicked bookmark's page under the key "issue<id>page", then starts the
            // reader with the outer issue serialized to JSON by Gson in the "issue" extra.
            SharedPreferencesAPI.putInt("issue" + issue.id + "page", pages[vh.getAdapterPosition()]);
            Intent i = new Intent(getContext(), ReaderActivity.class);
            i.putExtra("issue", new Gson().toJson(issue));
            getContext().startActivity(i);
        }

        @Override
        public void onBindViewHolder(BookmarkViewHolder holder, int position) {
            holder.setImageUrl(urls[position]);
            // selectedIndex is an int field that starts at 0, so the first item is marked
            // activated unless it is changed.
            if (position == selectedIndex) {
                holder.setItemActivated(true);
            }
        }

        @Override
        public int getItemCount() {
            // Zero items until updateFromIssue fills urls, and again after clearItems.
            return urls == null ? 0 : urls.length;
        }
    }

    /**
     * Holds one thumbnail view and forwards taps on the whole item to the adapter's onItemClick.
     */
    private class BookmarkViewHolder extends RecyclerView.ViewHolder {
        public BookmarkedImageView imageView;

        public BookmarkViewHolder(View itemView, ClickableRecyclerAdapter<BookmarkViewHolder> adapter) {
            super(itemView);
            imageView = (BookmarkedImageView) itemView.findViewById(R.id.bookmark_image_view);

            itemView.setOnClickListener((view) -> adapter.onItemClick(BookmarkViewHolder.this));
        }

        public void setItemActivated(boolean activated) {
            itemView.setActivated(activated);
        }

        public void setImageUrl(String url) {
            this.imageView.setImageURI(url);
        }
    }

    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public HorizontalSpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds right spacing to every item except the last, so no gap trails the final
            // thumbnail.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
                outRect.right = spacing;
        }
    }

    public final void loadIssue(IssueObject issue) {
        // The issue is stored before the request because the adapter's click handler and delete
        // dialog read this field.
        this.issue = issue;
        FensazoApi.getApiInterface()
                .getBookmarkPages(issue.id, FensazoTokenObject.getInstance().getToken())
                .enqueue(new LoadBookmarksCallback(BookmarksLayout.this, issue));
    }

    @Override
    public void checkVisibility() {
        // The whole layout is hidden while the issues list is empty.
        setVisibility(issuesListLayout.isEmpty() ? GONE : VISIBLE);
    }

    public BookmarksLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BookmarksLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews();
    }
}
