/*
 * A LinearLayout that stacks an empty-message view, a title and an issue list, fetches issues from
 * the Fensazo API and shows them either as a sideways list or as a grid. Each load method sets up
 * a fresh or reused RequestParams, attaches the paging scroll listener once and enqueues a
 * first-page call whose callback object is built around this layout. Later pages go through
 * shouldLoadMore and loadPageData, which move the offset forward by the page limit. Issues reach
 * the inner IssuesAdapter through addIssues or setIssues. The adapter keeps every issue in
 * allIssues and the shown ones in visibleIssues, and stores download progress per issue, which the
 * progress receiver registered on attach feeds in.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import retrofit2.Call;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.object.EditorSelectionResponse;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.ClickableRecyclerAdapter;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.IssueProgressReceiver;

import unnamed.BookmarkScrollListener;
import unnamed.EditorListCallback;
import unnamed.EditorSelectionCallback;
import unnamed.IssueProgressCallback;
import unnamed.IssuesListCallback;
import unnamed.IssuesResponseCallback;
import unnamed.IssuesScrollListener;
import unnamed.ItemAnimationListener;
import unnamed.SwipeToRemoveCallback;

public class IssuesListLayout extends LinearLayout {
    private static final String TAG = "IssuesListLayout";

    /**
     * Looked up by getMagazineById for each bound or clicked issue, so it must be set and must
     * contain every issue's magazine before the adapter binds rows.
     */
    @Nullable
    public Set<MagazineObject> magazines;

    /**
     * Its layout manager is swapped between linearManager and gridManager by toggleGridMode; code
     * that casts it to LinearLayoutManager works with both, because GridLayoutManager extends it.
     */
    public CountingRecyclerView recyclerView;
    public GridLayoutManager gridManager;
    public LinearLayoutManager linearManager;

    public CustomTextView titleView;
    public LinearLayout emptyView;
    public ItemSelectListener itemSelectListener;

    public boolean gridMode;

    /**
     * Null or -1 both mean "no content-type filter"; every load method turns -1 into null before
     * sending it.
     */
    public Integer contentTypeId = null;

    /**
     * Filled by addPendingAction and run in insertion order by runPendingActions, which does not
     * clear the list.
     */
    public List<Runnable> pendingActions = new ArrayList<>();

    /**
     * Toolbar height, added above the first grid row and above large-mode cards, and subtracted
     * twice from the height of large tablet landscape cards.
     */
    public int topInset;

    /**
     * markLoadComplete sets loaded and clears loadSkipped; while loadSkipped is true,
     * shouldLoadMore returns false and the free-mode footer row is not counted.
     */
    public boolean loaded;
    public boolean largeMode;
    public boolean bookmarksMode;
    public int itemSpaceWidth;
    /**
     * Starts as the issue_width dimension but is overwritten by onCreateViewHolder in bookmarks
     * mode; getCurrentPosition and removeIssue divide or multiply by it.
     */
    public int itemWidth;
    public boolean latestMode;
    public boolean historyMode;
    /**
     * When set (only by loadOtherIssues), addIssues drops excludedIssueId and re-sorts the whole
     * list by date.
     */
    public boolean sortByDate;
    public int excludedIssueId;
    public int padding;
    public int minCardWidth;
    public final int itemSpacing;
    /**
     * Width inside the side padding: set from the display in initViews, from the view width in
     * onSizeChanged, and recomputed from the display for phone large-mode cards.
     */
    public int contentWidth;
    /**
     * Either 2 or 4, from updateSpanCount; the item decoration uses it to find the first grid row.
     */
    public int spanCount;
    /**
     * Set in onSizeChanged; bookmark and large landscape card heights are fractions of it, so
     * holders must not be created before the first size pass.
     */
    public int layoutHeight;
    public IssuesAdapter adapter;
    /**
     * The same list object the adapter starts with as allIssues, so adding here is seen by the
     * adapter after rebuildVisibleIssues.
     */
    public ArrayList<IssueObject> issues;
    public boolean freeMode;
    public boolean loadSkipped;
    public int feedId;

    public RequestParams requestParams;
    public ArticlesAndIssuesLayout.LoadedCallback loadedCallback;

    /**
     * Only loadFreeIssues and loadPageData store their calls here or in editorCall; shouldLoadMore
     * waits until both are null before it allows another page.
     */
    public Call<IssuesResponse> issuesCall;
    public Call<EditorSelectionResponse> editorCall;

    /**
     * Used only by loadCategory; the other load methods and paging use the issuesListCallback and
     * editorListCallback pair below.
     */
    public final ResponseCallback<IssuesResponse> issuesCallback = new IssuesResponseCallback(this);

    public final ResponseCallback<EditorSelectionResponse> editorCallback = new EditorSelectionCallback(this);

    public ResponseCallback<IssuesResponse> issuesListCallback = new IssuesListCallback(this);

    public ResponseCallback<EditorSelectionResponse> editorListCallback = new EditorListCallback(this);

    public IssueProgressReceiver progressReceiver;

    /**
     * Every load method removes and then re-adds this listener, so repeated loads keep a single
     * registration.
     */
    public RecyclerView.OnScrollListener scrollListener = new IssuesScrollListener(this);

    /**
     * Prefetch rule: only one page request at a time, none after loadSkipped, and only once the
     * position the layout manager reports is within four rows of the end. With 8 issues shown,
     * that position must pass 4.
     */
    public final boolean shouldLoadMore() {
        // The cast is valid in both list and grid mode, since the grid manager is also a
        // LinearLayoutManager.
        return issuesCall == null && editorCall == null && !loadSkipped
                && (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > (adapter.visibleIssues.size() - 4));
    }

    /**
     * Fetches the next page for whichever load mode last filled requestParams; with a null
     * requestParams (no load method run yet) it logs and does nothing.
     */
    public final void loadPageData() {
        if (requestParams == null) {
            Log.e(TAG, "wat?");
            return;
        }
        // The offset advances before the request, so with the default limit of 8 the first paged
        // call asks for offset 8, then 16, and so on.
        requestParams.offset += requestParams.limit;
        // Subscription paging takes a different call and the editor list callback, and editorCall
        // is set rather than issuesCall. shouldLoadMore checks both.
        if (requestParams.subscriptionMode) {
            editorCall = FensazoApi.getApiInterface().getEditorSelection(requestParams.limit,
                    requestParams.offset, null, null, 0, 1, 1, FensazoTokenObject.getCurToken(),
                    requestParams.distinct, null, requestParams.contentType, requestParams.filterType);
            editorCall.enqueue(editorListCallback);
            return;
        } else if (this.requestParams.categoryMode) {
            // listIssues takes offset before limit, the same order loadCategory uses for the first
            // page.
            issuesCall = FensazoApi.getApiInterface().listIssues(
                    Integer.toString(requestParams.categoryId),
                    requestParams.offset, requestParams.limit, 1, 1, 0, FensazoTokenObject.getCurToken(),
                    requestParams.distinct, requestParams.contentType);
        } else {
            issuesCall = FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName,
                    requestParams.limit, requestParams.offset, requestParams.magazineId, requestParams.favorite, requestParams.free,
                    requestParams.flag, requestParams.flag, FensazoTokenObject.getCurToken(), requestParams.distinct,
                    requestParams.recommendedId, requestParams.contentType, requestParams.filterType);
        }
        // Only the category and method branches reach here; the subscription branch already
        // enqueued and returned.
        issuesCall.enqueue(issuesListCallback);
    }

    /**
     * All three constructors set the same defaults; the adapter exists from here on but is
     * attached to the list only after the first size change.
     */
    public IssuesListLayout(Context context) {
        super(context);
        topInset = AndroidUtils.getToolbarHeight();
        minCardWidth = AndroidUtils.scaleToDensity(40);
        itemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.issue_width);
        itemSpaceWidth = getContext().getResources().getDimensionPixelSize(R.dimen.issue_space_width);
        // itemSpacing is final, so each constructor must assign it before initViews reads it for
        // the item decoration.
        itemSpacing = AndroidUtils.scaleToDensity(10);
        padding = getResources().getDimensionPixelOffset(R.dimen.main_padding);
        freeMode = false;
        spanCount = 2;
        issues = new ArrayList<>();
        adapter = new IssuesAdapter(issues);
        loadSkipped = false;
        gridMode = false;
        largeMode = false;
        bookmarksMode = false;
        latestMode = false;
        historyMode = false;
        initViews(null);
    }

    public IssuesListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        topInset = AndroidUtils.getToolbarHeight();
        minCardWidth = AndroidUtils.scaleToDensity(40);
        itemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.issue_width);
        itemSpaceWidth = getContext().getResources().getDimensionPixelSize(R.dimen.issue_space_width);
        itemSpacing = AndroidUtils.scaleToDensity(10);
        padding = getResources().getDimensionPixelOffset(R.dimen.main_padding);
        freeMode = false;
        spanCount = 2;
        issues = new ArrayList<>();
        adapter = new IssuesAdapter(issues);
        loadSkipped = false;
        gridMode = false;
        largeMode = false;
        bookmarksMode = false;
        latestMode = false;
        historyMode = false;
        // The two attribute-taking constructors pass the styled attributes to initViews, which
        // reads the list height from them and recycles the array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IssuesListLayout);
        initViews(a);
    }

    public IssuesListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        topInset = AndroidUtils.getToolbarHeight();
        minCardWidth = AndroidUtils.scaleToDensity(40);
        itemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.issue_width);
        itemSpaceWidth = getContext().getResources().getDimensionPixelSize(R.dimen.issue_space_width);
        itemSpacing = AndroidUtils.scaleToDensity(10);
        padding = getResources().getDimensionPixelOffset(R.dimen.main_padding);
        freeMode = false;
        spanCount = 2;
        issues = new ArrayList<>();
        adapter = new IssuesAdapter(issues);
        loadSkipped = false;
        gridMode = false;
        largeMode = false;
        bookmarksMode = false;
        latestMode = false;
        historyMode = false;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IssuesListLayout, defStyleAttr, 0);
        initViews(a);
    }

    public Integer getContentTypeId() {
        return contentTypeId;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers at most one receiver per attachment; onDetachedFromWindow and releaseReceiver
        // unregister it and null the field so the next attach registers again.
        if (progressReceiver == null) {
            progressReceiver = new IssueProgressCallback(this);
            progressReceiver.register(getContext());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // An in-flight issues request is cancelled so its callback does not run against a detached
        // view.
        if (issuesCall != null) {
            issuesCall.cancel();
        }

        if (progressReceiver != null) {
            progressReceiver.unregister(getContext());
            progressReceiver = null;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutHeight = h;
        // For example, a width of 1080 with a padding of 30 gives a content width of 1020.
        contentWidth = w - padding * 2;
        // The adapter is set only after the first measured size and on a posted message, so
        // onCreateViewHolder already sees layoutHeight and contentWidth when it sizes cards.
        if (recyclerView.getAdapter() == null) {
            recyclerView.post(() -> recyclerView.setAdapter(adapter));
        }
    }

    public void setContentTypeId(Integer contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public void setFilterArticles(boolean isChecked) {
        adapter.setFilterArticlesMode(isChecked);
    }

    /**
     * Each call adds another BookmarkScrollListener to the list.
     */
    public void setInBookmarksMode(ItemSelectListener listener) {
        bookmarksMode = true;
        itemSelectListener = listener;
        recyclerView.addOnScrollListener(new BookmarkScrollListener(this));
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public void setLarge(boolean b) {
        this.largeMode = b;
    }

    public void setOnTitleClickListener(OnClickListener onClickListener) {
        this.titleView.setOnClickListener(onClickListener);
    }

    /**
     * Touches are routed to the list itself rather than to this container.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.recyclerView.setOnTouchListener(onTouchListener);
    }

    public void setTitle(String text) {
        this.titleView.setText(text);
    }

    public void setTitleVisibility(int visibility) {
        this.titleView.setVisibility(visibility);
    }

    /**
     * Linear scan of the magazine set; a null set throws NullPointerException and an absent id
     * throws NoSuchElementException, which onItemClick catches but onBindViewHolder does not.
     */
    public MagazineObject getMagazineById(int magazineId) {
        if (magazines == null) {
            throw new NullPointerException("'magazines' is null.");
        }
        for (MagazineObject magazine : magazines) {
            if (magazine.id == magazineId) {
                return magazine;
            }
        }
        throw new NoSuchElementException("Required magazine has not been found.");
    }

    public void markLoadComplete() {
        loaded = true;
        loadSkipped = false;
    }

    public void addPendingAction(Runnable action) {
        pendingActions.add(action);
    }

    public final void runPendingActions() {
        for (Runnable action : pendingActions) {
            action.run();
        }
    }

    /**
     * A null holder, such as one not yet laid out, is ignored.
     */
    public void animateHolder(IssueViewHolder holder, boolean animated) {
        if (holder == null) {
            return;
        }

        // The animated case fades the layout in over one second; the non-animated case uses 1 ms
        // so the final state appears at once with the same listener.
        holder.itemView.findViewById(R.id.anim_layout).animate()
                .alpha(1f)
                .setDuration(animated ? 1000 : 1)
                .setListener(new ItemAnimationListener(this, holder, animated));
        // Posted so the arrow's target offset is read from readLaterLayout after the current bind
        // returns, once that layout has been made visible; the arrow drops by its height minus 8
        // dp with an overshoot.
        holder.itemView.postDelayed(() ->
                holder.itemView.findViewById(R.id.anim_arrow).animate()
                        .setInterpolator(new OvershootInterpolator())
                        .translationY(holder.readLaterLayout.getHeight() - AndroidUtils.scaleToDensity(8))
                        .setDuration(animated ? 1000 : 1), 0);
    }

    /**
     * Each call attaches a new swipe helper driven by SwipeToRemoveCallback for this layout.
     */
    public void attachSwipeHelper() {
        SwipeToRemoveCallback callback = new SwipeToRemoveCallback(this);
        ItemTouchHelper swipeHelper = new ItemTouchHelper(callback);
        swipeHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Returns the same list unchanged.
     */
    public ArrayList<IssueObject> prepareIssues(ArrayList<IssueObject> issues) {
        return issues;
    }

    public boolean isEmpty() {
        return issues.size() == 0;
    }

    public boolean isGridMode() {
        return gridMode;
    }

    /**
     * A new adapter is created on every toggle so holders are re-created with the card sizes for
     * the new mode. It keeps the article filter and the download progress of the old one. The
     * span count is refreshed for the current orientation.
     */
    public void toggleGridMode() {
        gridMode = !gridMode;
        IssuesAdapter old = adapter;
        adapter = new IssuesAdapter(issues);
        adapter.setFilterArticlesMode(old.filterArticles);
        adapter.progressByIssue.putAll(old.progressByIssue);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridMode ? gridManager : linearManager);
        updateSpanCount();
    }

    public final void updateSpanCount() {
        // Four columns only on a tablet in landscape; every other case gets two.
        spanCount = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AndroidUtils.isTablet() ? 4 : 2;
        gridManager.setSpanCount(spanCount);
    }

    /**
     * The parameter shadows the field: "issues" is the new page and "this.issues" is the list
     * shared with the adapter.
     */
    public void addIssues(ArrayList<IssueObject> issues) {
        if (sortByDate) {
            // The excluded issue is dropped only in sort-by-date mode; the plain branch appends
            // the page unchanged.
            for (IssueObject issue : issues) {
                if (issue.id != excludedIssueId) {
                    this.issues.add(issue);
                }
            }
            // Sorts the whole accumulated list, not just the new page, newest date first; a date
            // that fails to parse makes the pair compare equal, and the stable sort keeps their
            // current order.
            Collections.sort(this.issues, new Comparator<IssueObject>() {
                @Override
                public int compare(IssueObject o1, IssueObject o2) {
                    try {
                        return BaseFensazoApp.dateFormatIso.parse(o2.date).compareTo(BaseFensazoApp.dateFormatIso.parse(o1.date));
                    } catch (Exception ignore) {

                    }
                    return 0;
                }
            });
        } else {
            this.issues.addAll(issues);
        }
        // visibleIssues must be rebuilt before notifying, since the filtered copy does not follow
        // changes to allIssues.
        adapter.rebuildVisibleIssues();
        adapter.notifyDataSetChanged();
        // In bookmarks mode the first issue is selected again after every page.
        if (itemSelectListener != null && bookmarksMode && this.issues.size() > 0) {
            itemSelectListener.onIssueSelected(this.issues.get(0));
        }
    }

    public int getIssueCount() {
        return issues.size();
    }

    /**
     * Stores the flag as 1 or 0 and redraws only the row holding this item in the visible list.
     */
    public void setIssueFavorite(IssueObject item, boolean favored) {
        item.in_favorite = favored ? 1 : 0;
        int position = adapter.visibleIssues.indexOf(item);
        adapter.notifyItemChanged(position);
    }

    /**
     * The position is taken before removal, so it is the index the removed row used to have.
     */
    public void removeIssue(IssueObject item) {
        int position = adapter.visibleIssues.indexOf(item);
        adapter.getAllIssues().remove(item);
        adapter.rebuildVisibleIssues();
        adapter.notifyItemRemoved(position);

        // When the last row was removed the position equals the new size and steps back to the
        // previous row; for example, removing index 4 of five leaves four rows and position 3.
        if (position >= adapter.visibleIssues.size()) {
            position--;
        }
        // Removing the only row leaves position -1, so nothing is refreshed, selected or scrolled.
        if (position >= 0) {
            adapter.notifyItemChanged(position);
            if (itemSelectListener != null && bookmarksMode && position < adapter.visibleIssues.size()) {
                itemSelectListener.onIssueSelected(adapter.visibleIssues.get(position));
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, -10);
            // The tracked offset is rebuilt from position times the item width plus the gap plus
            // 10 px, as getCurrentPosition reads it; that row need not be laid out yet.
            recyclerView.scrollOffset = position * (itemWidth + itemSpaceWidth + 10);
        }
    }

    /**
     * Page 1 of the popular list; this call is not stored in issuesCall, so it does not hold back
     * shouldLoadMore.
     */
    public void loadMostRead(ArticlesAndIssuesLayout.LoadedCallback callback) {
        loadedCallback = callback;
        setTitle(getResources().getString(R.string.most_read));
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        requestParams = new RequestParams();
        requestParams.flag = 1;
        requestParams.queryName = "issue.popular";
        requestParams.distinct = 1;
        Integer num = this.contentTypeId;
        if (num == null || num == -1) {
            num = null;
        }
        requestParams.contentType = num;
        FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName, requestParams.limit,
                requestParams.offset, requestParams.magazineId, requestParams.favorite,
                requestParams.free, requestParams.flag, requestParams.flag, FensazoTokenObject.getCurToken(), requestParams.distinct, null,
                requestParams.contentType, null).enqueue(issuesListCallback);
    }

    /**
     * Fetches up to 100 issues of one magazine at offset 0 in a single request, passing issueId
     * both to the server and as the id addIssues will drop; no callback or scroll listener is set,
     * so this list does not page.
     */
    public void loadOtherIssues(int magazineId, final int issueId) {
        setTitle(getResources().getString(R.string.other_issues));
        sortByDate = true;
        excludedIssueId = issueId;
        // An existing requestParams is reused, so its other fields stay as an earlier load left
        // them.
        if (this.requestParams == null) {
            this.requestParams = new RequestParams();
            this.requestParams.offset = 0;
        }
        RequestParams requestParams = this.requestParams;
        requestParams.queryName = "issue.list";
        Integer num = this.contentTypeId;
        if (num == null || num == -1) {
            num = null;
        }
        requestParams.contentType = num;
        FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName, 100, 0, magazineId, null, 0, 1, 1, FensazoTokenObject.getCurToken(),
                0, issueId, requestParams.contentType, null).enqueue(issuesListCallback);
    }

    /**
     * latestMode is what allows IssuesAdapter.removeItem to remove rows; this load also sends
     * favorite = 1.
     */
    public void loadMostNew(ArticlesAndIssuesLayout.LoadedCallback callback) {
        loadedCallback = callback;
        setTitle(getResources().getString(R.string.publications));
        latestMode = true;
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        requestParams = new RequestParams();
        requestParams.flag = 1;
        requestParams.queryName = "issue.list";
        requestParams.favorite = 1;
        requestParams.distinct = 1;
        loadSkipped = false;
        Integer num = this.contentTypeId;
        if (num == null || num == -1) {
            num = null;
        }
        requestParams.contentType = num;
        FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName, requestParams.limit,
                requestParams.offset, requestParams.magazineId, requestParams.favorite, requestParams.free,
                requestParams.flag, requestParams.flag, FensazoTokenObject.getCurToken(), requestParams.distinct, null,
                requestParams.contentType, null).enqueue(issuesListCallback);
    }

    /**
     * freeMode makes the adapter count one extra footer row for the progress spinner until
     * loadSkipped is set; queryName keeps the RequestParams default.
     */
    public void loadFreeIssues(ArticlesAndIssuesLayout.LoadedCallback callback) {
        loadedCallback = callback;
        setTitle(getResources().getString(R.string.free));
        freeMode = true;
        requestParams = new RequestParams();
        requestParams.free = 1;
        requestParams.flag = 1;
        requestParams.distinct = 1;
        Integer num = this.contentTypeId;
        if (num == null || num == -1) {
            num = null;
        }
        requestParams.contentType = num;
        loadSkipped = false;
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        // Unlike the other first-page loads, this call is stored, so shouldLoadMore waits for it.
        issuesCall = FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName, requestParams.limit,
                requestParams.offset, requestParams.magazineId, null, requestParams.free,
                requestParams.flag, requestParams.flag, FensazoTokenObject.getCurToken(), requestParams.distinct, null,
                requestParams.contentType, null);
        issuesCall.enqueue(issuesListCallback);
    }

    /**
     * subscriptionMode routes later pages in loadPageData to getEditorSelection with the same
     * filterType.
     */
    public void loadSubscriptions(ArticlesAndIssuesLayout.LoadedCallback callback, boolean filterArticles) {
        loadedCallback = callback;
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        requestParams = new RequestParams();
        requestParams.flag = 1;
        requestParams.distinct = 1;
        Integer num = this.contentTypeId;
        if (num == null || num == -1) {
            num = null;
        }
        requestParams.contentType = num;
        requestParams.filterType = filterArticles ? 1 : 0;
        requestParams.subscriptionMode = true;
        FensazoApi.getApiInterface().getEditorSelection(requestParams.limit,
                0, null, null, 0, 1, 1, FensazoTokenObject.getCurToken(),
                requestParams.distinct, null, requestParams.contentType, requestParams.filterType)
                .enqueue(editorListCallback);
    }

    /**
     * Reuses an existing requestParams but resets its offset to 0 so paging restarts from the
     * first page.
     */
    public void loadBookmarks(ArticlesAndIssuesLayout.LoadedCallback callback) {
        loadedCallback = callback;
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        if (requestParams == null) {
            requestParams = new RequestParams();
        }
        requestParams.offset = 0;
        requestParams.queryName = "issue.bookmarked";
        requestParams.flag = 1;
        loadedCallback = callback;
        Integer num = this.contentTypeId;
        if (num == null || num == -1) {
            num = null;
        }
        requestParams.contentType = num;
        // The first page is fixed at 8 items with distinct = 1 passed directly; later pages use
        // requestParams.limit and requestParams.distinct instead.
        FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName, 8, 0, null,
                null, 0, 1, 1,
                FensazoTokenObject.getCurToken(), 1, null, requestParams.contentType, null).enqueue(issuesListCallback);
    }

    /**
     * Same issue.list request as loadMostNew without the favorite flag or latestMode, plus the
     * article filter type.
     */
    public void loadMostNewSorted(ArticlesAndIssuesLayout.LoadedCallback callback, boolean filterArticles) {
        loadedCallback = callback;
        setTitle(getResources().getString(R.string.most_new));
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        requestParams = new RequestParams();
        requestParams.flag = 1;
        requestParams.queryName = "issue.list";
        requestParams.distinct = 1;
        Integer num = this.contentTypeId;
        if (num == null || num == -1) {
            num = null;
        }
        requestParams.contentType = num;
        requestParams.filterType = filterArticles ? 1 : 0;
        FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName, requestParams.limit,
                requestParams.offset, requestParams.magazineId, requestParams.favorite, requestParams.free,
                requestParams.flag, requestParams.flag, FensazoTokenObject.getCurToken(), requestParams.distinct, null,
                requestParams.contentType, requestParams.filterType).enqueue(issuesListCallback);
    }

    /**
     * contentId is sent both from requestParams.recommendedId and as a direct argument, and paging
     * keeps sending it through recommendedId.
     */
    public void loadRecommended(ArticlesAndIssuesLayout.LoadedCallback callback, final Integer contentId, final boolean filterArticles, final boolean isRecommendedMode) {
        setTitle(getResources().getString(R.string.recommended));
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        requestParams = new RequestParams();
        requestParams.queryName = "issue.recommended";
        requestParams.flag = 1;
        requestParams.recommendedId = contentId;
        requestParams.distinct = 1;
        loadedCallback = callback;
        Integer num = this.contentTypeId;
        if (num == null || num == -1) {
            num = null;
        }
        requestParams.contentType = num;
        requestParams.filterType = filterArticles ? 1 : 0;
        FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName, requestParams.limit, requestParams.offset, requestParams.magazineId,
                requestParams.favorite, requestParams.free, requestParams.flag, requestParams.flag,
                FensazoTokenObject.getCurToken(), requestParams.distinct, contentId,
                requestParams.contentType, requestParams.filterType).enqueue(issuesListCallback);
    }

    /**
     * History requests are sent with distinct 0, while requestParams.distinct also stays 0 for
     * later pages.
     */
    public void loadHistory(ArticlesAndIssuesLayout.LoadedCallback callback) {
        loadedCallback = callback;
        setTitle(getResources().getString(R.string.publications));
        historyMode = true;
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        requestParams = new RequestParams();
        requestParams.queryName = "issue.history";
        requestParams.flag = 1;
        loadSkipped = false;
        Integer num = this.contentTypeId;
        if (num == null || num == -1) {
            num = null;
        }
        requestParams.contentType = num;
        FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName, requestParams.limit, requestParams.offset, requestParams.magazineId, requestParams.favorite, requestParams.free, requestParams.flag, requestParams.flag, FensazoTokenObject.getCurToken(), 0, null, requestParams.contentType, null).enqueue(issuesListCallback);
    }

    /**
     * Negative ids pick fixed feeds and any other value is a real category id; every branch
     * answers through issuesCallback or editorCallback rather than the list callbacks.
     */
    public void loadCategory(int categoryId) {
        loadSkipped = false;
        emptyView.setVisibility(View.GONE);
        feedId = categoryId;
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        requestParams = new RequestParams();
        requestParams.flag = 1;
        Integer num;
        switch (categoryId) {
            // -5 is the editor selection feed; subscriptionMode makes loadPageData page it through
            // getEditorSelection.
            case -5:
                requestParams.distinct = 1;
                requestParams.subscriptionMode = true;
                num = this.contentTypeId;
                if (num == null || num == -1) {
                    num = null;
                }
                requestParams.contentType = num;
                FensazoApi.getApiInterface().getEditorSelection(requestParams.limit, 0, null, null, 0, 1, 1, FensazoTokenObject.getCurToken(), requestParams.distinct, null, requestParams.contentType, null).enqueue(editorCallback);
                return;
            // -4 is the plain issue list, always from offset 0.
            case -4:
                requestParams.distinct = 1;
                num = this.contentTypeId;
                if (num == null || num == -1) {
                    num = null;
                }
                requestParams.contentType = num;
                FensazoApi.getApiInterface().getIssuesByMethod("issue.list", requestParams.limit, 0, requestParams.magazineId, requestParams.favorite, requestParams.free, requestParams.flag, requestParams.flag, FensazoTokenObject.getCurToken(), requestParams.distinct, null, requestParams.contentType, null).enqueue(issuesCallback);
                return;
            // -3 is the recommended feed; the token is left out when skipAuth is set.
            case -3:
                requestParams.queryName = "issue.recommended";
                requestParams.distinct = 1;
                String token = FensazoProfileObject.skipAuth ? null : FensazoTokenObject.getCurToken();
                num = this.contentTypeId;
                if (num == null || num == -1) {
                    num = null;
                }
                requestParams.contentType = num;
                FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName, requestParams.limit, requestParams.offset, requestParams.magazineId, requestParams.favorite, requestParams.free, requestParams.flag, requestParams.flag, token, requestParams.distinct, null, requestParams.contentType, null).enqueue(issuesCallback);
                return;
            // -2 is the free list, but freeMode is not set here, so no footer row is added.
            case -2:
                requestParams.free = 1;
                requestParams.distinct = 1;
                num = this.contentTypeId;
                if (num == null || num == -1) {
                    num = null;
                }
                requestParams.contentType = num;
                FensazoApi.getApiInterface().getIssuesByMethod("issue.list", requestParams.limit, requestParams.offset, requestParams.magazineId, requestParams.favorite, requestParams.free, requestParams.flag, requestParams.flag, FensazoTokenObject.getCurToken(), requestParams.distinct, null, requestParams.contentType, null).enqueue(issuesCallback);
                return;
            // -1 is the popular feed.
            case -1:
                requestParams.queryName = "issue.popular";
                requestParams.distinct = 1;
                num = this.contentTypeId;
                if (num == null || num == -1) {
                    num = null;
                }
                requestParams.contentType = num;
                FensazoApi.getApiInterface().getIssuesByMethod(requestParams.queryName, requestParams.limit,
                        requestParams.offset, requestParams.magazineId, requestParams.favorite, requestParams.free,
                        requestParams.flag, requestParams.flag, FensazoTokenObject.getCurToken(), requestParams.distinct, null,
                        requestParams.contentType, null).enqueue(issuesCallback);
                return;
            default:
                // categoryMode makes loadPageData use listIssues with the stored categoryId.
                requestParams.categoryMode = true;
                requestParams.categoryId = categoryId;
                requestParams.distinct = 1;
                num = this.contentTypeId;
                if (num == null || num == -1) {
                    num = null;
                }
                requestParams.contentType = num;
                FensazoApi.getApiInterface().listIssues(Integer.toString(categoryId), requestParams.offset,
                        requestParams.limit, 1, 1, 0,
                        FensazoTokenObject.getCurToken(), requestParams.distinct, requestParams.contentType).enqueue(issuesCallback);
                return;
        }
    }

    public void addScrollListener(RecyclerView.OnScrollListener scrollListener) {
        recyclerView.addOnScrollListener(scrollListener);
    }

    public final void releaseReceiver() {
        if (progressReceiver != null) {
            progressReceiver.unregister(getContext());
            progressReceiver = null;
        }
    }

    /**
     * Builds the children and layout managers; a null TypedArray keeps WRAP_CONTENT for the list
     * height.
     */
    public void initViews(TypedArray a) {
        setOrientation(VERTICAL);
        recyclerView = new CountingRecyclerView(getContext());
        titleView = new CustomTextView(getContext());
        emptyView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.empty_message_layout, null);
        emptyView.setVisibility(View.GONE);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.titles_text_size));
        this.titleView.setTextColor(Color.BLACK);
        int titlesPadding = getResources().getDimensionPixelOffset(R.dimen.titles_padding);
        // The list height may be overridden by the styled attribute at index 0, and the
        // TypedArray is recycled right after it is read.
        int height = LayoutParams.WRAP_CONTENT;
        if (a != null) {
            height = a.getLayoutDimension(0, LayoutParams.WRAP_CONTENT);
            a.recycle();
        }
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLP.setMargins(padding, titlesPadding, titlesPadding, titlesPadding);
        this.titleView.setLayoutParams(titleLP);
        // The default list scrolls sideways. The grid starts at 2 spans and is then corrected for
        // orientation.
        linearManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        gridManager = new GridLayoutManager(getContext(), 2);
        updateSpanCount();
        LinearLayout.LayoutParams recyclerLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
        this.recyclerView.setLayoutParams(recyclerLP);
        this.recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        this.recyclerView.setPadding(padding, 0, padding, 0);
        this.recyclerView.setClipToPadding(false);
        this.recyclerView.setLayoutManager(gridMode ? gridManager : linearManager);
        this.recyclerView.addItemDecoration(new CustomSpaceItemDecoration(itemSpaceWidth, itemSpacing));
        LayoutParams defaultLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(defaultLP);
        emptyView.setOverScrollMode(OVER_SCROLL_NEVER);
        emptyView.setPadding(padding, 0, padding, 0);
        emptyView.setClipToPadding(false);
        // An initial width from the display, used until onSizeChanged supplies the real one.
        contentWidth = AndroidUtils.getDisplaySize().x - padding * 2;
        // Child order is empty view, title, then list.
        this.addView(emptyView);
        this.addView(this.titleView);
        this.addView(this.recyclerView);
    }

    /**
     * Query state for one load mode; load methods fill it and loadPageData replays it with a
     * growing offset.
     */
    private static class RequestParams {

        /**
         * Boxed fields stay null unless a load method sets them, and are passed to the API as
         * null.
         */
        public Integer favorite;
        public int limit;
        public Integer recommendedId;
        public int offset;
        public String queryName;
        public boolean subscriptionMode;
        public Integer magazineId;
        public int flag;
        public int distinct;
        public Integer filterType;
        public Integer contentType;
        public boolean categoryMode;
        public int free;
        public Integer categoryId;

        public RequestParams() {
            queryName = "issue.list";
            // Page size 8 and start offset 0 by default.
            limit = 8;
            offset = 0;
            free = 0;
            magazineId = null;
            flag = 0;
            distinct = 0;
        }
    }

    /**
     * Notified with the first issue when a bookmarks list is filled, with the neighbouring row
     * after a removal in bookmarks mode, and with the long-pressed issue.
     */
    public interface ItemSelectListener {
        void onIssueSelected(IssueObject issue);
    }

    /**
     * spacing is the gap between sideways items; edgeSpacing surrounds each grid cell.
     */
    public class CustomSpaceItemDecoration extends RecyclerView.ItemDecoration {

        public final int spacing;
        public final int edgeSpacing;

        public CustomSpaceItemDecoration(int spacing, int edgeSpacing) {
            this.spacing = spacing;
            this.edgeSpacing = edgeSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (gridMode) {
                // Positions below spanCount form the first grid row and also get topInset; with 2
                // spans, positions 0 and 1 get edgeSpacing plus topInset on top.
                outRect.set(edgeSpacing, edgeSpacing + (pos < spanCount ? topInset : 0), edgeSpacing, edgeSpacing);
            } else {
                // Every row except the last gets the gap on its right.
                if (pos != parent.getAdapter().getItemCount() - 1) {
                    outRect.right = spacing;
                } else if (bookmarksMode) {
                    // pad the last item so it can be scrolled to the start
                    outRect.right = contentWidth - itemWidth;
                }

                // Large cards leave room for the toolbar above them.
                if (largeMode) {
                    outRect.top = spacing + topInset;
                }
            }
        }
    }

    /**
     * Keeps allIssues as the full data and visibleIssues as either the same list or a copy holding
     * only issues with articles; rows index visibleIssues.
     */
    public class IssuesAdapter extends ClickableRecyclerAdapter<RecyclerView.ViewHolder> {

        /**
         * Download progress by issue id, kept across adapter swaps by toggleGridMode and read at
         * bind for rows without an active download.
         */
        public final Map<Integer, Integer> progressByIssue;

        public List<IssueObject> allIssues;

        public List<IssueObject> visibleIssues;
        public int cardWidth = 0;
        public boolean filterArticles;
        public boolean readLaterShown = false;

        public IssuesAdapter(List<IssueObject> data) {
            super();
            progressByIssue = new HashMap<>();
            this.allIssues = data;
            rebuildVisibleIssues();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Asks the runtime for garbage collection before each holder is inflated.
            Runtime.getRuntime().gc();
            // View type 0 is an issue card; type 1 is the footer spinner.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_issue, parent, false);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (bookmarksMode) {
                    // Measured unconstrained so the heights of the name and date rows can be read
                    // before layout.
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    // The two row heights replace minCardWidth and are subtracted from the card
                    // height below.
                    minCardWidth = view.findViewById(R.id.magazin_name_layout).getMeasuredHeight() + view.findViewById(R.id.date_and_number_layout).getMeasuredHeight();
                    // For example, a layout height of 1000 gives a card of 700; with rows
                    // totalling 100, the width is 600 / 1.333, about 450.
                    cardWidth = (int) (layoutHeight * 0.7f);
                    params.width = (int) ((cardWidth - minCardWidth) / 1.333f);
                    // The bookmark card width becomes the shared itemWidth, so getCurrentPosition
                    // and removeIssue use the real card size.
                    itemWidth = params.width;
                    view.setLayoutParams(params);
                } else if (largeMode) {
                    CustomTextView comingSoon = view.findViewById(R.id.coming_soon_text_view);
                    comingSoon.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridMode ? getResources().getDimension(R.dimen.coming_soon_text_size_mid) : getResources().getDimension(R.dimen.menu_items_text_size));

                    if (AndroidUtils.isTablet()) {
                        // Tablet portrait: half the content width in the grid, content width / 1.2
                        // in the sideways list.
                        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            if (gridMode) {
                                params.width = (int) (contentWidth / 2.0f);
                            } else {
                                params.width = (int) (contentWidth / 1.2f);
                            }
                        } else {
                            if (gridMode) {
                                params.width = contentWidth / 4;
                            } else {
                                // Tablet landscape list: 90% of the height left after two toolbar
                                // insets, with width from the same 1.333 ratio as bookmark cards.
                                params.height = cardWidth = (int) ((layoutHeight - topInset * 2) * 0.9f);
                                params.width = (int) ((cardWidth - minCardWidth) / 1.333f);
                            }
                        }
                    } else {
                        // Phones recompute the shared contentWidth with four paddings; for
                        // example, 1080 - 4 × 30 = 960 gives 480 in the grid and 800 in the list.
                        contentWidth = AndroidUtils.getDisplaySize().x - padding * 4;
                        params.width = (int) (gridMode ? (contentWidth / 2.0f) : (contentWidth / 1.2f));
                    }
                    view.setLayoutParams(params);
                } else {
                    ((CustomTextView) view.findViewById(R.id.coming_soon_text_view)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coming_soon_text_size_small));
                }
                return new IssueViewHolder(this, view);
            }
            View progress = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_bar, parent, false);
            return new ProgressViewHolder(progress);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The footer position equals visibleIssues.size() and falls outside this check, so it
            // needs no binding.
            if (position < visibleIssues.size()) {
                IssueObject item = visibleIssues.get(position);
                IssueViewHolder holder = (IssueViewHolder) viewHolder;
                holder.bind(item, getMagazineById(item.magazineId), largeMode);
                // In bookmarks mode only the first card is dimmed.
                holder.dimLayout.setVisibility(position == 0 && bookmarksMode ? VISIBLE : GONE);

                // The read-later hint appears only on the first large sideways card and animates
                // only the first time per adapter, since readLaterShown then stays true.
                if (position == 0 && largeMode && !gridMode) {
                    animateHolder(holder, !readLaterShown);
                    holder.readLaterLayout.setVisibility(VISIBLE);
                    readLaterShown = true;
                } else {
                    holder.readLaterLayout.setVisibility(GONE);
                }

                // An active download shows progress -1; otherwise the stored value is used, which
                // is null if none was ever recorded.
                if (DownloadManager.isIssueActive(item.id)) {
                    holder.updateProgress(-1);
                } else {
                    holder.updateProgress(progressByIssue.get(item.id));
                }
                // The coming-soon overlay appears only under distribution model 2 for a paid issue
                // with no amount.
                holder.comingSoonLayout.setVisibility(FensazoProfileObject.getDistributionModel() == 2
                        && item.amount == null && !item.isFree() ? VISIBLE : GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The row just past the last issue is the footer; it exists only while getItemCount
            // adds one.
            return position == visibleIssues.size() ? 1 : 0;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof IssueViewHolder) {
                ((IssueViewHolder) holder).clearFavoriteListener();
            }
            super.onViewRecycled(holder);
        }

        List<IssueObject> getAllIssues() {
            return allIssues;
        }

        @Override
        public int getItemCount() {
            // One extra footer row only in free mode until loadSkipped is set.
            return (freeMode && !loadSkipped) ? visibleIssues.size() + 1 : visibleIssues.size();
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            // With no network, a dialog is shown and no issue screen opens.
            if (!Connectivity.isNetworkAvailable()) {
                IssueFragment.showNoConnectionDialog(getContext());
                return;
            }
            try {
                // Any failure here, such as a missing magazine or an out-of-range position, is
                // caught and logged, and no issue screen opens.
                int position = recyclerView.getChildAdapterPosition(holder.itemView);
                IssueObject issueObject = visibleIssues.get(position);
                if (issueObject != null) {
                    final MagazineObject magazine = getMagazineById(issueObject.magazineId);
                    IssueFragment fragment = new IssueFragment();
                    fragment.putIssueArguments(issueObject, magazine);
                    // Requires the context to be a FragmentActivity.
                    AndroidUtils.showFragmentWithBackStack((FragmentActivity) getContext(), fragment, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
            }
        }

        public boolean onItemLongClick(RecyclerView.ViewHolder holder) {
            // Long-click indexes visibleIssues by the adapter position, the row that was pressed.
            if (itemSelectListener == null || allIssues == null || adapter == null) {
                return false;
            }
            itemSelectListener.onIssueSelected(visibleIssues.get(holder.getAdapterPosition()));
            // The selected row is redrawn and scrolled to the start with the same -10 offset as
            // removeIssue.
            adapter.notifyItemChanged(holder.getAdapterPosition());
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(holder.getAdapterPosition(), -10);
            // Here the offset uses the pressed card's measured width rather than itemWidth.
            recyclerView.scrollOffset = holder.getAdapterPosition() * (holder.itemView.getWidth() + itemSpaceWidth + 10);
            return true;
        }

        /**
         * Without the filter visibleIssues is the same object as allIssues, so changes to one show
         * in the other; with it, a new list of issues with has_articles == 1 is built.
         */
        public void rebuildVisibleIssues() {
            if (filterArticles) {
                visibleIssues = new ArrayList<>();
                for (IssueObject issueObject : allIssues) {
                    if (issueObject.has_articles == 1) {
                        visibleIssues.add(issueObject);
                    }
                }
            } else {
                visibleIssues = allIssues;
            }
        }

        /**
         * Only lists loaded by loadMostNew allow removal; other lists ignore the swipe.
         */
        public void removeItem(RecyclerView.ViewHolder holder) {
            if (latestMode) {
                // The item is removed from the visible list by position and then from allIssues by
                // identity; when the two are the same list the second remove finds nothing and
                // changes nothing.
                allIssues.remove(visibleIssues.remove(holder.getAdapterPosition()));
                notifyItemRemoved(holder.getAdapterPosition());
                // Reports whether the list is now empty, and hides the whole layout when no issues
                // remain.
                loadedCallback.onLoaded(visibleIssues.size() == 0);
                setVisibility(allIssues.isEmpty() ? GONE : VISIBLE);
            }
        }

        /**
         * Only the adapter's reference changes; the layout's issues field keeps pointing at its
         * own list.
         */
        public void setIssues(List<IssueObject> issues) {
            allIssues = issues;
            rebuildVisibleIssues();
            if (itemSelectListener != null && bookmarksMode && issues.size() > 0) {
                itemSelectListener.onIssueSelected(issues.get(0));
            }
            notifyDataSetChanged();
        }

        /**
         * Stores the value for later binds and updates only the first visible row with this id, if
         * its holder is currently on screen.
         */
        public void setProgress(int issueId, Integer progress) {
            progressByIssue.put(issueId, progress);
            for (int i = 0; i < visibleIssues.size(); i++) {
                if (issueId != visibleIssues.get(i).id) {
                    continue;
                }
                IssueViewHolder issueViewHolder = (IssueViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (issueViewHolder != null) {
                    issueViewHolder.updateProgress(progress);
                }
                break;
            }
        }

        public void setFilterArticlesMode(boolean filterArticles) {
            // An unchanged mode skips the rebuild and full redraw.
            if (this.filterArticles == filterArticles) {
                return;
            }
            this.filterArticles = filterArticles;
            rebuildVisibleIssues();
            notifyDataSetChanged();
        }
    }

    /**
     * Holder for the footer spinner row; it has no binding.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CountingRecyclerView extends RecyclerView {

        // horizontal offset kept up to date by the code that scrolls this list
        public int scrollOffset = 0;

        public CountingRecyclerView(Context context) {
            super(context);
        }

        // index of the item at the tracked scroll offset, capped at the last adapter position
        public int getCurrentPosition() {
            // For example, itemWidth 300, gap 20 and offset 470 give (470 + 150) / 320 = 1.94,
            // which floors to 1; with no adapter the result is not capped.
            return getAdapter() != null ?
                        Math.min(getAdapter().getItemCount() - 1, (int) Math.floor((float) (scrollOffset + itemWidth / 2) / (itemWidth + itemSpaceWidth)))
                    : (int) Math.floor((float) (scrollOffset + itemWidth / 2) / (itemWidth + itemSpaceWidth));
        }
    }
}
