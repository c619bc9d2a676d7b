/*
 * Shows search results for the query in the fragment arguments, split into an articles tab and a
 * magazines tab. onViewCreated sets up the list and calls loadResults; its callback sorts the
 * response items into articleItems and issueItems, writes the counts into the tab labels and then
 * clicks a tab. tabClick is the single place that swaps the RecyclerView adapter, the empty views
 * and the tab fonts. Pull-to-refresh reloads and re-clicks the tab already shown. Focusing the
 * search field or tapping clear opens a search dialog, and tapping a row opens the article or
 * issue through MainActivity.
 */
package ru.fensazo.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.ImageObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.api.object.SearchItem;
import ru.fensazo.android.api.object.SearchResponse;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.dialog.FensazoSearchDialog;
import ru.fensazo.android.util.ClickableRecyclerAdapter;
import ru.fensazo.android.util.ToolbarScrollListener;
import ru.fensazo.android.view.ClickableListAdapter;
import ru.fensazo.android.view.ClickableViewHolder;
import ru.fensazo.android.view.CustomTextView;
import ru.fensazo.android.view.ImageProgressView;

public final class SearchResultsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Badge shared by every ArticleHolder; the first holder created loads it, and later holders
     * reuse it.
     */
    public static Drawable freeDrawable;
    /**
     * Background color that highlightTerms applies to matched terms in titles and contents.
     */
    @BindColor(R.color.highlight_search) public int GREEN;
    /**
     * Format patterns that take a result count; onSuccess uses them for the tab labels.
     */
    @BindString(R.string.articles_n) public String ARTICLES;
    @BindString(R.string.issues_n) public String ISSUES;
    /**
     * Font names swapped between the two tabs in tabClick, bold marking the active tab.
     */
    @BindString(R.string.font_avenir_next) public String FONT_NORM;
    @BindString(R.string.font_avenir_next_demi) public String FONT_BOLD;

    @BindView(R.id.articles_tab) public CustomTextView articlesTab;
    @BindView(R.id.issues_tab) public CustomTextView issuesTab;

    @BindView(R.id.toolbars) public View toolbars;
    @BindView(R.id.results_recycler_view) public RecyclerView resultsRecyclerView;
    @BindView(R.id.search_edit_text) public EditText searchEditText;
    @BindView(R.id.tabs) public View tabs;
    @BindView(R.id.empty_view_articles) public TextView emptyViewArticles;
    @BindView(R.id.empty_view_issues) public TextView emptyViewIssues;
    @BindView(R.id.swipe_refresh) public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Indexed by tabClick: 0 for the magazines tab, 1 for the articles tab.
     */
    public String[] analyticsTabNames = {"Magazines", "Articles"};

    /**
     * Both lists are created in onViewCreated and refilled in place by each load. The adapters'
     * click handlers index them by row position, so they must match what the current adapter
     * shows.
     */
    public ArrayList<SearchItem> articleItems;
    public ArrayList<SearchItem> issueItems;
    /**
     * Set once a result is opened; after that onFirstShow skips tracking the results screen.
     */
    public boolean itemOpened;

    @OnFocusChange(R.id.search_edit_text)
    public void searchMore(View v, boolean hasFocus) {
        // Losing focus on the search field does nothing; every other call opens the dialog. clear
        // passes hasFocus false, but its view is the clear button, so it passes this check.
        if (v.getId() == R.id.search_edit_text && !hasFocus) {
            return;
        }

        FensazoSearchDialog searchDialog = new FensazoSearchDialog();

        // Only the search field prefills the dialog with the current text; from the clear button
        // the dialog opens without arguments.
        if (v.getId() == R.id.search_edit_text) {
            Bundle b = new Bundle();
            b.putString("query", searchEditText.getText().toString());
            searchDialog.setArguments(b);
        }

        searchDialog.show(getActivity());
    }

    @OnClick(R.id.clear_button)
    public void clear(View v) {
        searchMore(v, false);
    }

    @OnClick(R.id.back_button)
    public void back() {
        getActivity().onBackPressed();
    }

    @OnClick({R.id.articles_tab, R.id.issues_tab})
    public void tabClick(View v) {
        // Any view other than the articles tab is treated as the issues tab.
        boolean showingArticles = v.getId() == R.id.articles_tab;

        BaseFensazoApp.getAnalyticsStrategy().trackScreen(R.string.analytic_screen_searchresultscreen, analyticsTabNames[showingArticles ? 1 : 0]);

        // Each empty view shows only on its own tab and only when its list is empty. For example,
        // on the articles tab with 0 articles, emptyViewArticles is VISIBLE and emptyViewIssues is
        // GONE whatever the issue count.
        emptyViewIssues.setVisibility(showingArticles || issueItems.size() != 0 ? View.GONE : View.VISIBLE);
        emptyViewArticles.setVisibility(showingArticles && articleItems.size() == 0 ? View.VISIBLE : View.GONE);

        // A new adapter is built on every click, and this is how reloaded lists reach the screen;
        // onSuccess relies on it by re-clicking a tab.
        resultsRecyclerView.setAdapter(showingArticles ? new ArticlesAdapter(articleItems) : new IssuesAdapter(issueItems));

        articlesTab.loadFont(getContext(), showingArticles ? FONT_BOLD : FONT_NORM, 0);
        issuesTab.loadFont(getContext(), showingArticles ? FONT_NORM : FONT_BOLD, 0);
    }

    @Override
    public void onFirstShow() {
        if (!itemOpened) {
            getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_searchresultscreen);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lists must exist before loadResults' callback or tabClick uses them.
        articleItems = new ArrayList<>();
        issueItems = new ArrayList<>();

        // The arguments must hold a query. It is shown in the field here, and loadResults reads it
        // again on every load.
        String query = getArguments().getString("query");
        searchEditText.setText(query);
        resultsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        resultsRecyclerView.addOnScrollListener(new ToolbarScrollListener(toolbars));
        swipeRefreshLayout.setOnRefreshListener(this);

        // Only the first load shows the progress indicator; refreshes show the swipe spinner
        // instead, which onSuccess stops.
        showProgress();
        loadResults(true);
    }

    @Override
    public void onRefresh() {
        loadResults(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search_results;
    }

    @SuppressWarnings("ConstantConditions")
    public final void loadResults(final boolean initialLoad) {
        // The query is read from the arguments, not from the edit text, so a refresh repeats the
        // original search.
        final String query = getArguments().getString("query");
        // The last two arguments are the same markers that highlightTerms strips from titles and
        // contents.
        executeCall(FensazoApi.getApiInterface().search(query, "1",
                0, 100, "\u0488", "\u0489"), new FragmentResponseCallback<SearchResponse>(this) {
            @Override
            public void onSuccess(SearchResponse response) {
                // Both lists are emptied first, so success and error alike leave only the new
                // results.
                issueItems.clear();
                articleItems.clear();

                if (response != null) {
                    for (SearchItem i : response.items) {
                        // issueArticle hits go to the articles tab and magazine hits to the issues
                        // tab; any other type is logged and dropped.
                        switch (i.type) {
                            case "issueArticle": {
                                articleItems.add(i);
                            }
                            break;
                            case "magazine": {
                                issueItems.add(i);
                            }
                            break;
                            default:
                                Log.wtf("SearchResults", "unexpected type: " + i.type);
                        }
                    }
                }

                // For example, with 3 articles and no magazines the labels get 3 and 0 through the
                // pattern strings.
                articlesTab.setText(String.format(ARTICLES, articleItems.size()));
                issuesTab.setText(String.format(ISSUES, issueItems.size()));

                // callOnClick runs the bound listener, so tabClick does the adapter, empty-view
                // and font work.
                if (initialLoad) {
                    // The first load opens the issues tab when it has any hits, otherwise
                    // articles; 0 magazines and 5 articles selects articles.
                    if (issueItems.size() > 0) {
                        issuesTab.callOnClick();
                    } else {
                        articlesTab.callOnClick();
                    }
                    getAnalyticsStrategy().trackSearch(query, issueItems.size() + articleItems.size());
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    // A refresh keeps the user's tab, read from the current adapter's class, and
                    // re-clicks it to rebuild the adapter with the new lists.
                    if (resultsRecyclerView.getAdapter() instanceof ArticlesAdapter) {
                        articlesTab.callOnClick();
                    } else {
                        issuesTab.callOnClick();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // An error is shown as an empty result: both lists cleared, both counts 0, and a
                // tab chosen or re-clicked as on success, which also stops the refresh spinner.
                onSuccess(null);
            }

            @Override
            public void releaseUi() {
                // Hides the progress indicator when the callback releases the UI.
                hideProgress();
            }
        });
    }

    // Drops the \u0488/\u0489 markers and gives each marked part a background span.
    public static CharSequence highlightTerms(String markedText, int highlightColor) {
        // ss holds the text with every marker removed, so each span's offsets must shift left by
        // the number of markers removed before it.
        SpannableString ss = new SpannableString(markedText.replace("\u0488", "").replace("\u0489", ""));

        try {
            int p = 0;
            int start;
            int i = 0;
            while (markedText.indexOf("\u0488", p) >= 0) {
                start = markedText.indexOf("\u0488", p);
                // p is the first closing marker after this opening one; if there is none, the loop
                // stops and the rest of the text stays unhighlighted.
                p = markedText.indexOf("\u0489", start + 1);
                if (start < 0 || p < 0) {
                    break;
                }
                // Before pair i, 2*i markers were already removed, hence the shift; the extra -1
                // in the end offset drops this pair's own opening marker. Example: raw text a,
                // open, b, close, c, open, d, close becomes abcd. Pair 0 (1, 3) spans 1..2 over b,
                // and pair 1 (5, 7) spans 3..4 over d.
                ss.setSpan(new BackgroundColorSpan(highlightColor), start - i * 2, p - (i * 2) - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ++i;
            }
        } catch (IndexOutOfBoundsException e) {
            // An out-of-range span is logged, and the text is returned with the spans set so far.
            Log.e("SearchResultsFragment", ".highlight", e);
        }
        return ss;
    }

    private class ArticleHolder extends ClickableViewHolder<SearchItem> {
        private final TextView dateView;
        private final TextView magazineNameView;
        private final TextView headingView;
        private final TextView textView;
        private final TextView categoryView;

        public ArticleHolder(ClickableRecyclerAdapter<ArticleHolder> adapter, ViewGroup parent) {
            super(adapter, LayoutInflater.from(getContext()).inflate(R.layout.item_found_article, parent, false));

            dateView = (TextView) ButterKnife.findById(itemView, R.id.date_and_number_text_view);
            magazineNameView = (TextView) ButterKnife.findById(itemView, R.id.magazine_name);
            categoryView = (TextView) ButterKnife.findById(itemView, R.id.category_name);
            headingView = (TextView) ButterKnife.findById(itemView, R.id.article_heading);
            textView = (TextView) ButterKnife.findById(itemView, R.id.article_text);

            if (freeDrawable == null) {
                freeDrawable = ContextCompat.getDrawable(getContext(), R.drawable.free);
            }
        }

        @Override
        public void bind(SearchItem item) {
            dateView.setText(IssueObject.getNumAndDate(item.issueNumber, item.issueDate, null, 1));
            // Only the first category id is looked up; with no categories, or an id that findById
            // does not resolve, the category label is hidden.
            Iterator<String> categories = item.categories.iterator();
            CategoryObject categoryObject = categories.hasNext() ? CategoryObject.findById(categories.next()) : null;
            if (categoryObject != null) {
                categoryView.setVisibility(View.VISIBLE);
                categoryView.setText(categoryObject.name);
            } else {
                categoryView.setVisibility(View.GONE);
            }
            magazineNameView.setText(item.magazineName);
            headingView.setText(highlightTerms(item.title, GREEN));
            textView.setText(highlightTerms(item.content, GREEN));
            // The free badge shows only on items with free == 1, and only when auth is skipped or
            // no subscription is active.
            boolean showFree = (FensazoProfileObject.skipAuth || !SubscriptionInfoResponse.isSubscriptionActive()) && item.free == 1;
            // The drawable is set on every bind, null when not shown, because a recycled holder
            // may still carry the badge from an earlier item.
            magazineNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, showFree ? freeDrawable : null, null);
        }
    }

    private class ArticlesAdapter extends ClickableListAdapter<ArticleHolder, SearchItem> {

        public ArticlesAdapter(List<SearchItem> data) {
            super(data);
        }

        @Override
        public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArticleHolder(this, parent);
        }

        @Override
        public void onItemClick(ArticleHolder holder) {
            showProgress();
            // The row position indexes articleItems, the list tabClick built this adapter from.
            final SearchItem article = articleItems.get(resultsRecyclerView.getChildAdapterPosition(holder.itemView));
            MainActivity.openIssueOrArticle(article.id, article.issueId, getBaseActivity());
            getAnalyticsStrategy().trackArticleOpened(article.id);
            // Stops onFirstShow from tracking the results screen again when this fragment is shown
            // after the opened item.
            itemOpened = true;
        }
    }

    private class IssueHolder extends ClickableViewHolder<SearchItem> {

        private final TextView headingView;
        private final TextView dateAndNumberView;
        private final CustomTextView textView;
        private final ImageProgressView coverView;
        private final ImageView freeImageView;

        public IssueHolder(ClickableRecyclerAdapter<IssueHolder> adapter, ViewGroup parent) {
            super(adapter, LayoutInflater.from(getContext()).inflate(R.layout.item_found_issue,
                            parent, false));

            coverView = (ImageProgressView) ButterKnife.findById(itemView, R.id.issue_cover_view);
            freeImageView = (ImageView) ButterKnife.findById(itemView, R.id.free_image_view);
            headingView = (TextView) ButterKnife.findById(itemView, R.id.issue_heading);
            dateAndNumberView = (TextView) ButterKnife.findById(itemView, R.id.date_and_number_text_view);
            textView = (CustomTextView) ButterKnife.findById(itemView, R.id.issue_text);
            textView.setEllipsizeOverflow(true);
        }

        @Override
        public void bind(SearchItem item) {
            final String uri = ImageObject.getProperImage(item.image);
            Log.e("SearchResults", "proper: "+uri);
            coverView.setImageURI(uri);
            headingView.setText(highlightTerms(item.title, GREEN));
            dateAndNumberView.setText(IssueObject.getNumAndDate(
                    item.issueNumber, item.issueDate, MagazineObject.Periodicity.getPeriodicity(item.periodicity), -1));
            textView.setText(highlightTerms(item.content, GREEN));

            // Distribution model 2 shows the badge on free items only when the profile status is
            // 0. Any other model uses the same rule as ArticleHolder, written as its negation.
            switch (FensazoProfileObject.getDistributionModel()) {
                case 2: {
                    freeImageView.setVisibility((item.free == 1 && FensazoProfileObject.getStatus() == 0)? View.VISIBLE : View.GONE);
                } break;
                default: {
                    boolean hideFree = ((!FensazoProfileObject.skipAuth && SubscriptionInfoResponse.isSubscriptionActive()) ||
                            item.free != 1);
                    // Visibility is set on every branch, so a recycled row never keeps a stale
                    // badge.
                    freeImageView.setVisibility(hideFree ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    private class IssuesAdapter extends ClickableListAdapter<IssueHolder, SearchItem> {

        public IssuesAdapter(List<SearchItem> data) {
            super(data);
        }

        @Override
        public IssueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new IssueHolder(this, parent);
        }

        @Override
        public void onItemClick(IssueHolder holder) {
            // The row position indexes issueItems; the issue is opened and tracked by the hit's
            // issueId.
            final SearchItem item = issueItems.get(resultsRecyclerView.getChildAdapterPosition(holder.itemView));
            showProgress();
            MainActivity.loadIssues(item.issueId, getBaseActivity());
            getAnalyticsStrategy().trackIssueOpened(item.issueId);
            // Stops onFirstShow from tracking the results screen again after returning from the
            // opened issue.
            itemOpened = true;
        }
    }
}
