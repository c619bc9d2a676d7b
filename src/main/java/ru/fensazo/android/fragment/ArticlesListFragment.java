/*
 * Shows a paged, pull-to-refresh list of articles for one category, fetched from the Fensazo API
 * in pages of 12, and routes a tapped article to the reader, an issue screen, a login or premium
 * dialog, or a no-connection dialog. onCreate starts the first load before any view exists, and
 * onCreateView builds the view tree in code. Scrolling near the end, or a swipe refresh, calls
 * loadArticles again. Each response is merged into the shared articles list, id set and
 * issue/magazine maps, and ArticlesAdapter reads those same collections through the getters when
 * it binds rows and handles taps.
 */
package ru.fensazo.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.fensazo.android.R;
import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.callbacks.EmptyCallback;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.interfaces.ApiInterface;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.api.object.ArticlesResponse;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoResponse;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.Articles;
import ru.fensazo.android.util.ClickableRecyclerAdapter;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.Debug;
import ru.fensazo.android.view.CustomProgressBar;
import ru.fensazo.android.view.CustomTextView;
import ru.fensazo.android.view.ImageProgressView;
import ru.fensazo.android.view.SubscribeButtonLayout;

/**
 * Negative category ids choose a server list method rather than a real category, and positive ids
 * list that category; zero and other negative values load nothing.
 */
public class ArticlesListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Taken from the "categoryId" argument. Without arguments it falls back to -1 or -4, chosen in
     * onCreate from the auth and subscription state.
     */
    private int categoryId;

    /**
     * The count reported by the last successful response. onScrolled compares it with the last
     * visible position to decide whether another page may exist.
     */
    private int articlesCount;

    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout progressView;
    private RecyclerView recyclerView;
    private LinearLayout emptyMessageView;

    private ArticlesAdapter adapter;

    /**
     * Backing list for the adapter. setArticles can replace the reference, so the adapter always
     * reads it through getArticles() rather than keeping its own copy.
     */
    private ArrayList<ArticleObject> articles;

    /**
     * Ids already present in articles. Its add() result drops duplicates when pages overlap,
     * because the next page is requested at the last visible position rather than at the list
     * size.
     */
    private HashSet<Integer> articleIds;

    /**
     * Issues and magazines from every loaded page, keyed by id, so a row can resolve its article's
     * issue and that issue's magazine.
     */
    private LongSparseArray<IssueObject> issues;
    private LongSparseArray<MagazineObject> magazines;

    /**
     * Checked by onRefresh and onScrolled to skip starting a request.
     */
    private boolean loading = false;
    /**
     * True until the first releaseUi, so only the initial load (or a load into an empty list)
     * covers the screen with the progress overlay.
     */
    private boolean showProgressOnLoad = true;

    /**
     * Standard fragment factory: the id goes into the arguments bundle so it survives recreation
     * and is read back in onCreate.
     */
    public static ArticlesListFragment newInstance(int categoryId) {
        ArticlesListFragment fragment = new ArticlesListFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Swipe-to-refresh handler: reloads the first page with reset set, so the success callback
     * clears the old data before merging the new page.
     */
    @Override
    public void onRefresh() {
        Debug.logInfo("onRefresh");
        // When a request is already marked in flight, the spinner is switched off at once instead
        // of queuing a second load.
        if(!loading) {
            swipeRefreshLayout.setRefreshing(true);
            loadArticles(true, 0);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sets up the collections before the first load, because the success callback writes into them
     * and the adapter reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fallback id only applies when the bundle is missing: -1 for skipped auth or no
        // active subscription, otherwise -4. The two ids map to different request methods in
        // loadArticles.
        if(FensazoProfileObject.skipAuth || !SubscriptionInfoResponse.isSubscriptionActive()) {
            categoryId = getArguments() != null ? getArguments().getInt("categoryId") : -1;
        } else {
            categoryId = getArguments() != null ? getArguments().getInt("categoryId") : -4;
        }

        magazines = new LongSparseArray<>();
        issues = new LongSparseArray<>();
        articles = new ArrayList<>();
        articleIds = new HashSet<>();

        Debug.logInfo("Before onCreate");
        // Adapter creation failures are logged, not thrown, so the fragment is still created.
        try {
            adapter = new ArticlesAdapter();
        } catch (Exception e) {
            Debug.logError(e.getMessage());
        }
        Debug.logInfo("onCreate");
        // Starts the first page here rather than in onCreateView, so the data outlives view
        // recreation. progressView is still null at this point, which is why loadArticles
        // null-checks it.
        loadArticles(true, 0);
    }

    /**
     * Copies the values into a list in the sparse array's ascending key order. A null input gives
     * null, and an empty one gives an empty list.
     */
    private static <C> ArrayList<C> toArrayList(LongSparseArray<C> longSparseArray) {
        if(longSparseArray == null) {
            return null;
        }
        int size = longSparseArray.size();
        ArrayList<C> arrayList = new ArrayList<>(size);
        for(int index = 0; index < size; index++){
            arrayList.add(longSparseArray.valueAt(index));
        }
        return arrayList;
    }

    /**
     * Builds the view tree in code. A FrameLayout stacks three children: the empty-message layout
     * at the bottom, the swipe layout holding the RecyclerView, and the progress overlay on top.
     * The overlay is added last so it covers the list while it is visible.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.logInfo("onCreateView");
        Context context = getContext();
        FrameLayout frameLayout = new FrameLayout(context);
        emptyMessageView = (LinearLayout)inflater.inflate(R.layout.empty_message_layout, null);
        emptyMessageView.setVisibility(View.GONE);
        swipeRefreshLayout = new SwipeRefreshLayout(getContext());

        LinearLayoutManager linearLayoutManager;
        // Tablets get two columns. GridLayoutManager extends LinearLayoutManager, so the cast
        // below and the visible-position queries work for both layouts.
        if(AndroidUtils.isTablet()) {
            linearLayoutManager = new GridLayoutManager(getContext(),2);
        } else {
            linearLayoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // Captured once for the scroll listener. It is the same manager that was just set.
        LinearLayoutManager finalLinearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only when the first attached child's top is at or
                // below the list's top edge, that is, when the list is scrolled to the start. With
                // no children the position counts as 0, so refresh stays enabled.
                int topRowVerticalPosition = recyclerView == null || recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                getSwipeRefreshLayout().setEnabled(topRowVerticalPosition >= 0);

                int lastItemPosition = finalLinearLayoutManager.findLastVisibleItemPosition();
                int firstCompletelyVisibleItemPosition = finalLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int indexOfBufferInRows = finalLinearLayoutManager.getChildCount();

                // load the next page when the end of the list comes close
                if (!isLoading() && getArticlesCount() > lastItemPosition) {
                    // Example: 5 attached children, first fully visible 6, last visible 10,
                    // reported count 40. Then 10 - 6 = 4 <= 5 + 3 and 40 > 10, so the next page is
                    // requested at offset 10. Rows that come back already held are skipped through
                    // articleIds.
                    if (lastItemPosition - firstCompletelyVisibleItemPosition <= (indexOfBufferInRows + 3)) {
                        Debug.logInfo("Need load more");
                        loadMore(false, lastItemPosition);
                    }
                }
            }
        });

        swipeRefreshLayout.addView(recyclerView);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A full-size overlay in the window background color with a centered 60dp-scaled progress
        // bar. It hides the list until releaseUi sets it to GONE.
        progressView = new FrameLayout(getContext());
        progressView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.window_background_color));
        CustomProgressBar customProgressBar = new CustomProgressBar(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AndroidUtils.scaleToDensity(60), AndroidUtils.scaleToDensity(60));
        layoutParams.gravity = Gravity.CENTER;
        customProgressBar.setLayoutParams(layoutParams);
        customProgressBar.setColor(1);
        progressView.addView(customProgressBar);
        // When the view is recreated while the fragment already holds articles, the overlay starts
        // hidden so existing rows are not covered.
        if (adapter.getItemCount() != 0) {
            progressView.setVisibility(View.GONE);
        }

        frameLayout.addView(emptyMessageView);
        frameLayout.addView(swipeRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(progressView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return frameLayout;
    }

    /**
     * Overridable hook for paging. The base version only forwards to loadArticles with the given
     * reset flag and offset.
     */
    protected void loadMore(final boolean reset, int offset) {
        loadArticles(reset, offset);
    }

    /**
     * Picks the request for categoryId, always asking for 12 items from offset with sort "date",
     * then enqueues it. The callback merges the page into the shared collections, or resets them
     * first when reset is true.
     */
    private void loadArticles(final boolean reset, int offset) {
        ApiInterface apiInterface = FensazoApi.getApiInterface();
        String token = FensazoTokenObject.getCurToken();

        Call<ArticlesResponse> call;

        // The overlay is shown only for the first load or when the list is empty. Later page loads
        // keep the list visible.
        if(showProgressOnLoad || articles.size() == 0) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }

        // -4, -3 and -2 call getArticlesByMethodFavorite with method names "article.list",
        // "article.popular" and "article.recommended". -1 calls getArticlesByMethod with
        // "article.list". Ids above zero call listArticles for that category.
        switch (categoryId) {
            case -4:
                call = apiInterface.getArticlesByMethodFavorite("article.list", 12, offset, null, null, 1, token, "date", "1");
                break;
            case -3:
                call = apiInterface.getArticlesByMethodFavorite("article.popular", 12, offset, null, null, 1, token, "date", "1");
                break;
            case -2:
                call = apiInterface.getArticlesByMethodFavorite("article.recommended", 12, offset, null, null, 1, token, "date", "1");
                break;
            case -1:
                call = apiInterface.getArticlesByMethod("article.list", 12, offset, 1, 1, token, "date", "1");
                break;
            default:
                // Zero and other negative ids log an error and return before any request, so no
                // callback runs and the overlay stays as set above.
                if (categoryId > 0) {
                    call = apiInterface.listArticles(categoryId, 1, token, 12, offset, "date", "1");
                } else {
                    Debug.logError("Negative or zero category id value: " + categoryId);
                    return;
                }
                break;
        }

        Debug.logInfo("Get items for category: " + categoryId);
        // FragmentResponseCallback is bound to this fragment. The overrides below handle the
        // parsed body, an error status, and the releaseUi step.
        call.enqueue(new FragmentResponseCallback<ArticlesResponse>(this) {

            @Override
            public void onSuccess(ArticlesResponse response) {
                Debug.logInfo("Loaded " + response.items.size() + " articles");
                // On a reset (refresh or the initial load) all merged state is cleared before the
                // new page is added. This keeps items from a stale page out of the list and stops
                // the refresh spinner.
                if(reset) {
                    getIssues().clear();
                    getMagazines().clear();

                    getArticles().clear();
                    getArticleIds().clear();
                    getSwipeRefreshLayout().setRefreshing(false);
                }
                // A put with an id that is already present replaces the older issue or magazine
                // with the newer one.
                if (response.issues != null) {
                    for(IssueObject issue : response.issues) {
                        getIssues().put(issue.id, issue);
                    }
                }
                if (response.magazines != null) {
                    for(MagazineObject magazine : response.magazines) {
                        getMagazines().put(magazine.id, magazine);
                    }
                }
                // HashSet.add returns false for an id already seen, so each article appears once
                // in the order it first arrived.
                for (ArticleObject article : response.items) {
                    if(getArticleIds().add(article.id)) {
                        getArticles().add(article);
                    }
                }

                // Stored even when it is smaller than the list size. A value of 0 switches on the
                // empty message below.
                setArticlesCount(response.count);

                if (getArticlesCount() == 0) {

                    CustomTextView textView= (CustomTextView)emptyMessageView.findViewById(R.id.empty_message);
                    textView.setText(getResources().getString(R.string.empty_articles));
                    emptyMessageView.setVisibility(View.VISIBLE);
                } else {
                    emptyMessageView.setVisibility(View.GONE);
                }
                // Passes the merged list through the overridable filter, then rebinds every row,
                // because a page can both add rows and, on a reset, remove them.
                setArticles(filterArticles(getArticles()));
                getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(int statusCode, String reasonPhrase) {
                // Shows the no-connection text in the empty-message view and stops the spinner.
                // Any exception while touching the views, such as a view field that is still null,
                // is logged instead of thrown.
                try {
                    CustomTextView textView= (CustomTextView)emptyMessageView.findViewById(R.id.empty_message);
                    textView.setText(getResources().getString(R.string.no_connection));
                    emptyMessageView.setVisibility(View.VISIBLE);
                    getSwipeRefreshLayout().setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Error",e.getMessage() == null ? "no message" : e.getMessage());
                }
            }

            // Hides the overlay and clears showProgressOnLoad, so later loads skip the overlay
            // unless the list is empty.
            @Override
            public void releaseUi() {
                if (getProgressView() != null) {
                    getProgressView().setVisibility(View.GONE);
                }
                setShowProgressOnLoad(false);
            }
        });
    }

    /**
     * Subclass hook applied after every successful merge. The base returns the same list, so
     * setArticles keeps the same reference.
     */
    protected ArrayList<ArticleObject> filterArticles(ArrayList<ArticleObject> articles) {
        return articles;
    }

    /**
     * Holds the views of one item_article row. Clicks are forwarded to the adapter set by
     * setAdapter during binding.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        ImageProgressView imageView;
        TextView descriptionText;
        TextView dateAndNumberText;
        CheckBox checkBox;
        TextView categoryText;
        TextView dateText;
        ImageView categoryIcon;
        ImageView freeImageView;

        /**
         * Assigned on every bind, so the click lambda reaches whichever adapter bound this holder
         * last.
         */
        private ClickableRecyclerAdapter<ArticleViewHolder> adapter;

        ArticleViewHolder(final View itemView) {
            super(itemView);
            Debug.logInfo("ArticleViewHolder");
            imageView = (ImageProgressView) itemView.findViewById(R.id.article_image_view);

            descriptionText = (TextView) itemView.findViewById(R.id.article_description_text_view);
            checkBox = (CheckBox) itemView.findViewById(R.id.article_check_box);
            categoryText = (TextView) itemView.findViewById(R.id.category_text);
            dateAndNumberText = (TextView) itemView.findViewById(R.id.date_and_number_text_view);
            dateText = (TextView) itemView.findViewById(R.id.date);
            categoryIcon = (ImageView) itemView.findViewById(R.id.category_icon);
            freeImageView = (ImageView) itemView.findViewById(R.id.free_image_view);
            // The lambda reads the adapter field when the click happens, not when the holder is
            // built, so the later setAdapter call takes effect.
            itemView.setOnClickListener(v -> adapter.onItemClick(ArticleViewHolder.this));
        }

        /**
         * Called when a holder is recycled. The next bind calls setChecked before attaching its
         * own listener, and without this the previous article's listener would fire for the new
         * row.
         */
        public void clearCheckListener() {
            checkBox.setOnCheckedChangeListener(null);
        }

        public void setAdapter(ClickableRecyclerAdapter<ArticleViewHolder> adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * Binds articles using the issue and magazine maps, and decides what a tap opens from the auth
     * state, the distribution model, the purchase and free flags, network availability and the
     * download cache.
     */
    private class ArticlesAdapter extends ClickableRecyclerAdapter<ArticleViewHolder> {
        /**
         * Guards against a second tap while a tap is being resolved. Each outcome below hides the
         * progress and resets this flag before opening anything.
         */
        private boolean clickInProgress = false;

        @NonNull
        @Override
        public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Debug.logInfo("onCreateViewHolder");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article, parent, false);
            return new ArticleViewHolder(view);
        }

        /**
         * Resolves the tapped article's issue and magazine, then branches. With skipped auth it
         * decides locally. Otherwise it first refreshes the user profile from the server and
         * decides on the fresh status.
         */
        @Override
        public void onItemClick(ArticleViewHolder holder) {
            if (!clickInProgress) {
                clickInProgress = true;
                Debug.logInfo("onItemClick");
                ((MainActivity) getActivity()).showProgress();
                // The adapter position at tap time, captured for the asynchronous callbacks below,
                // which read getArticles().get(position) after the request returns.
                final int position = holder.getAdapterPosition();
                // A throwaway response object built from the current maps and list, so its
                // getIssueById and getMagazineById lookups can be reused.
                ArticlesResponse issuesResponse = new ArticlesResponse();
                issuesResponse.issues = toArrayList(getIssues());
                issuesResponse.magazines = toArrayList(getMagazines());
                issuesResponse.items = getArticles();
                final ArticleObject articleObject = getArticles().get(position);
                final IssueObject issueById = issuesResponse.getIssueById(articleObject.issue_id);
                final MagazineObject magazineById = issuesResponse.getMagazineById(issueById.magazineId);
                // Skipped auth never calls the server. A free issue opens in the reader when the
                // network is up, otherwise the no-connection dialog shows. A non-free issue
                // prompts for login.
                if (FensazoProfileObject.skipAuth) {
                    if (issueById.isFree()) {
                        if (Connectivity.isNetworkAvailable()) {
                            ((MainActivity) getActivity()).hideProgress();
                            clickInProgress = false;
                            Articles.openReader(BaseActivity.getCurrentActivity(), issueById, articleObject.id);
                        } else {
                            ((MainActivity) getActivity()).hideProgress();
                            clickInProgress = false;
                            IssueFragment.showNoConnectionDialog(getContext());
                        }
                    } else {
                        ((MainActivity) getActivity()).hideProgress();
                        clickInProgress = false;
                        MainActivity.showLoginDialog(getContext());
                    }
                    return;
                } else {
                    // Fetches the current profile with the current token, so purchase and
                    // subscription checks use fresh data rather than the cached profile.
                    FensazoApi.getApiInterface().getUserInfo(FensazoTokenObject.getCurToken()).enqueue(new Callback<FensazoProfileObject>() {
                        @Override
                        public void onResponse(Call<FensazoProfileObject> call, Response<FensazoProfileObject> response) {
                            // A null body, for example from an error response, leaves the saved
                            // profile unchanged.
                            FensazoProfileObject profileLatest = response.body();
                            if (profileLatest != null) {
                                FensazoProfileObject.save(profileLatest);
                            }
                            // Copies status and credit onto the live token object so other code
                            // reading the token sees the new values.
                            if (FensazoTokenObject.getInstance() != null && profileLatest != null) {
                                FensazoTokenObject.getInstance().status = profileLatest.status;
                                FensazoTokenObject.getInstance().credit = profileLatest.credit;
                            }
                            // Distribution model 2 decides by issue: a bought issue opens, a free
                            // issue is bought first, and any other issue opens the issue screen.
                            // Other models decide by the article's free flag or an active
                            // subscription.
                            if (FensazoProfileObject.getDistributionModel() == 2) {
                                // Opens the reader unless the device is offline and the issue has
                                // no cache. Offline with a cache still opens it.
                                if (issueById.isBought() || FensazoProfileObject.skipAuth && issueById.isFree()) {
                                    if (!Connectivity.isNetworkAvailable() && !DownloadManager.hasIssueCache(issueById.id, true)) {
                                        try {
                                            ((MainActivity) getActivity()).hideProgress();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        clickInProgress = false;
                                        IssueFragment.showNoConnectionDialog(getContext());
                                    } else {
                                        try {
                                            ((MainActivity) getActivity()).hideProgress();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        clickInProgress = false;
                                        Articles.openReader(getContext(), issueById, getArticles().get(position).id);
                                    }
                                } else if (issueById.isFree()) {
                                    // A free issue that is not yet bought is acquired through
                                    // buyIssue. The reader opens once the call returns any
                                    // response.
                                    FensazoApi.getApiInterface().buyIssue(issueById.id, FensazoTokenObject.getCurToken()).enqueue(new Callback<FensazoResponse>() {
                                        @Override
                                        public void onResponse(Call<FensazoResponse> call, Response<FensazoResponse> response) {
                                            try {
                                                ((MainActivity) getActivity()).hideProgress();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            clickInProgress = false;
                                            Articles.openReader(getContext(), issueById, getArticles().get(position).id);
                                        }

                                        @Override
                                        public void onFailure(Call<FensazoResponse> call, Throwable t) {
                                            // On a failed buy, an offline device with a cached
                                            // issue still opens the reader. Otherwise a buy-error
                                            // dialog appears with its message text centered.
                                            if (!Connectivity.isNetworkAvailable() && DownloadManager.hasIssueCache(issueById.id, true)) {
                                                try {
                                                    ((MainActivity) getActivity()).hideProgress();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                clickInProgress = false;
                                                Articles.openReader(getContext(), issueById, getArticles().get(position).id);
                                            } else {
                                                try {
                                                    ((MainActivity) getActivity()).hideProgress();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                clickInProgress = false;
                                                AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.LightAlertDialogStyle)
                                                        .setMessage(R.string.buy_error)
                                                        .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
                                                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                                                textView.setGravity(Gravity.CENTER);
                                            }
                                        }
                                    });
                                } else {
                                    // A paid, unbought issue opens IssueFragment on that issue
                                    // with the tapped article preselected, which needs the
                                    // network. Offline gives the no-connection dialog.
                                    if (Connectivity.isNetworkAvailable()) {
                                        try {
                                            ((MainActivity) getActivity()).hideProgress();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        clickInProgress = false;
                                        IssueFragment issueFragment = new IssueFragment();
                                        issueFragment.putIssueArguments(issueById, magazineById);
                                        issueFragment.setArticleId(getArticles().get(position).id);
                                        AndroidUtils.showFragment((FragmentActivity) getContext(), issueFragment);
                                    } else {
                                        try {
                                            ((MainActivity) getActivity()).hideProgress();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        clickInProgress = false;
                                        IssueFragment.showNoConnectionDialog(getContext());
                                    }
                                }
                            } else {
                                // The article opens if it is marked free (free == 1) or the user
                                // is logged in with an active subscription, with the same
                                // offline-without-cache check as above. Otherwise, online users
                                // see the premium dialog and offline users the no-connection
                                // dialog.
                                if(getArticles().get(position).free == 1 || !FensazoProfileObject.skipAuth && SubscriptionInfoResponse.isSubscriptionActive()) {
                                    if (!Connectivity.isNetworkAvailable() && !DownloadManager.hasIssueCache(issueById.id, true)) {
                                        try {
                                            ((MainActivity) getActivity()).hideProgress();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        clickInProgress = false;
                                        IssueFragment.showNoConnectionDialog(getContext());
                                    } else {
                                        try {
                                            ((MainActivity) getActivity()).hideProgress();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        clickInProgress = false;
                                        Articles.openReader(getContext(), issueById, getArticles().get(position).id);
                                    }
                                } else if(Connectivity.isNetworkAvailable()){
                                    try {
                                        ((MainActivity) getActivity()).hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    clickInProgress = false;
                                    SubscribeButtonLayout.showPremiumDialog(getContext());
                                } else {
                                    try {
                                        ((MainActivity) getActivity()).hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    clickInProgress = false;
                                    IssueFragment.showNoConnectionDialog(getContext());
                                }
                            }
                        }

                        // When the profile request fails, the tap is dropped: the progress is
                        // hidden and the guard is cleared, so the user can tap again.
                        @Override
                        public void onFailure(Call<FensazoProfileObject> call, Throwable t) {
                            try {
                                ((MainActivity) getActivity()).hideProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            clickInProgress = false;
                        }
                    });
                }
            }
        }

        @Override
        public void onViewRecycled(@NonNull ArticleViewHolder holder) {
            Debug.logInfo("onViewRecycled");
            // Detaches the favorite listener before the holder goes back to the pool.
            holder.clearCheckListener();
            super.onViewRecycled(holder);

        }

        /**
         * Reads the shared list through the getter, so a list replaced by setArticles is counted.
         */
        @Override
        public int getItemCount() {
            Debug.logInfo("getItemCount");
            return getArticles().size();
        }

        /**
         * Fills one row from the article, its issue and the issue's magazine. It sets the
         * free/lock badge, the image, the favorite checkbox, the category label and the magazine
         * name and date text.
         */
        @Override
        public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
            Debug.logInfo("onBindViewHolder");
            holder.setAdapter(this);
            final ArticleObject article = getArticles().get(position);
            // The issue is looked up by the article's issue_id, and the magazine by that issue's
            // magazineId, in maps filled by the same responses that supplied the articles.
            final IssueObject issue = getIssues().get(Long.valueOf(article.issue_id));
            final MagazineObject magazine = getMagazines().get(issue.magazineId);
            String imageUrl = article.getImageUrl();
            final String token = FensazoTokenObject.getCurToken();

            SubscriptionInfoResponse.get();
            // Model 2: the free badge shows only when article.free is 1 and the profile status is
            // 0.
            if(FensazoProfileObject.getDistributionModel() == 2) {
                int freeVisibility = (article.free == 1 && FensazoProfileObject.getStatus() == 0) ? View.VISIBLE : View.GONE;
                holder.freeImageView.setVisibility(freeVisibility);
                holder.freeImageView.setImageResource(R.drawable.free_light);
            } else {
                // Other models hide the free badge for a logged-in subscriber or a non-free
                // article. Example: free == 1 with skipped auth gives VISIBLE.
                int freeVisibility = (!FensazoProfileObject.skipAuth && SubscriptionInfoResponse.isSubscriptionActive()) || (article.free != 1) ? View.GONE : View.VISIBLE;
                holder.freeImageView.setVisibility(freeVisibility);
                holder.freeImageView.setImageResource(R.drawable.free_light);
            }

            // Runs after the badge logic and can override it. free == 2 with any status other than
            // 6 shows the lock icon, even where the badge above was hidden.
            if (article.free == 2 && FensazoProfileObject.getStatus() != 6) {
                holder.freeImageView.setVisibility(View.VISIBLE);
                holder.freeImageView.setImageResource(R.drawable.lock);
            }

            holder.descriptionText.setText(article.title);

            // An article with an empty image URL falls back to the issue's image when the issue is
            // known.
            if (!imageUrl.equals("")) {
                holder.imageView.setImageURI(imageUrl);
            } else if (issue != null) {
                holder.imageView.setImageURI(issue.getImageUrl());
            }
            // The box is set from in_favorite before the new listener is attached, so this call
            // does not send a favorite request.
            holder.checkBox.setChecked(article.in_favorite == 1);
            // With skipped auth, the toggle is reverted and a login dialog shown. Otherwise
            // in_favorite is updated in memory at once and the favorite or unfavorite request is
            // sent with an EmptyCallback.
            holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if(FensazoProfileObject.skipAuth) {
                    holder.checkBox.setChecked(!isChecked);
                    MainActivity.showLoginDialog(getActivity());
                } else {
                    if (isChecked) {
                        article.in_favorite = 1;
                        FensazoApi.getApiInterface().favoriteArticle(article.id, token).enqueue(new EmptyCallback<>());
                    } else {
                        article.in_favorite = 0;
                        FensazoApi.getApiInterface().unfavoriteArticle(article.id, token).enqueue(new EmptyCallback<>());
                    }
                }
            });

            String longNumAndDate;
            String number = "";
            // The magazine name plus a trailing space goes into the number text. The category
            // label uses this fragment's category when its id is positive, otherwise the
            // magazine's first listed category.
            if (magazine != null) {
                number = magazine.name + " ";
                if(getCategoryId() > 0) {
                    CategoryObject categoryObject = CategoryObject.findById(getCategoryId());
                    if (categoryObject != null) {
                        holder.categoryText.setText(categoryObject.name);
                    }
                } else if(magazine.categories != null && magazine.categories.size() > 0) {
                    // Magazine category ids are parsed with Integer.valueOf before the lookup.
                    CategoryObject categoryObject = CategoryObject.findById(Integer.valueOf(magazine.categories.get(0)));
                    if (categoryObject != null) {
                        holder.categoryText.setText(categoryObject.name);
                    }
                }

            }
            // Built from the issue and its magazine. An empty result leaves the date text blank.
            longNumAndDate = issue.getLongNumAndDate(magazine);

            holder.dateAndNumberText.setText(number)
            ;
            // A non-empty value is prefixed with a separator: a value of "X" shows as " | X".
            holder.dateText.setText(!longNumAndDate.isEmpty() ? " | " + longNumAndDate : "");
        }
    }

    /**
     * Upper bound used by onScrolled. Paging continues only while this is greater than the last
     * visible position.
     */
    public int getArticlesCount() {
        return articlesCount;
    }

    public void setArticlesCount(int articlesCount) {
        this.articlesCount = articlesCount;
    }

    public ArticlesAdapter getAdapter() {
        return adapter;
    }

    public HashSet<Integer> getArticleIds() {
        return articleIds;
    }

    /**
     * Replaces the list reference with the filter's result. The adapter and the success callback
     * read it back through getArticles().
     */
    public void setArticles(ArrayList<ArticleObject> articles) {
        this.articles = articles;
    }

    public ArrayList<ArticleObject> getArticles() {
        return articles;
    }

    public LongSparseArray<MagazineObject> getMagazines() {
        return magazines;
    }

    public LongSparseArray<IssueObject> getIssues() {
        return issues;
    }

    /**
     * Consulted by onRefresh and onScrolled before they start another request.
     */
    public boolean isLoading() {
        return loading;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public FrameLayout getProgressView() {
        return progressView;
    }

    private SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }


    /**
     * Set to false by releaseUi after a load. From then on the overlay appears only when the list
     * is empty.
     */
    public void setShowProgressOnLoad(boolean showProgressOnLoad) {
        this.showProgressOnLoad = showProgressOnLoad;
    }
}
