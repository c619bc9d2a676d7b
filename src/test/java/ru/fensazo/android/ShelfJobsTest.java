/*
 * Runs MainActivity against BackendServer through the my-shelf, articles and search screens, using
 * helpers from MainActivityTestSupport such as signIn, startMain, open, layout, waitFor, idle and
 * current. Favourites and bookmarks are first written through the app's API client, before the
 * activity starts, so the screens must fetch them from the server. Each check waits for the async
 * loads, then reads fragment fields and laid-out views. The error cases change the server under a
 * running screen, by resetting BackendServer or pointing ApiSettings.apiUrl at a bad path, and
 * check how the UI ends up.
 */
package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.activity.ReaderActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.dialog.FensazoSearchDialog;
import ru.fensazo.android.fragment.ArticlesFragment;
import ru.fensazo.android.fragment.ArticlesListFragment;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.fragment.MyShelfFragment;
import ru.fensazo.android.fragment.SearchResultsFragment;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.android.view.IssueViewHolder;
import ru.fensazo.android.view.IssuesListLayout;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 8 (my shelf, articles, search): MainActivity run against the backend stand-in, signed in as
 * ana@example.com (model 1, no subscription).
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest extends MainActivityTestSupport {
    @Test
    public void shelfShowsFavouritesAndBookmarksFromTheServerAndTheEmptyDownloadedMessage() throws Exception {
        signIn("ana@example.com", "ana-pass");
        // The saved token is reused for the seeding calls; the bookmark page is sent as the string
        // "2".
        String token = FensazoTokenObject.getCurToken();
        FensazoApi.getApiInterface().favoriteIssue(1001, token).execute();
        FensazoApi.getApiInterface().favoriteArticle(5004, token).execute();
        FensazoApi.getApiInterface().addBookmark(1003, "2", token).execute();
        startMain();
        MyShelfFragment shelf = open(R.id.my_shelf_item, MyShelfFragment.class);
        layout(shelf.getView());
        // The shelf pager and its tab strip must agree on four pages.
        assertEquals(4, shelf.contentViewPager.getAdapter().getCount());
        assertEquals(4, shelf.tabsRecyclerView.getAdapter().getItemCount());

        // favouritesLayout is null until its page is built, and both its lists load separately, so
        // all three are awaited together.
        waitFor(() -> shelf.favouritesLayout != null && shelf.favouritesLayout.issuesLayout.getIssueCount() == 1
                && shelf.favouritesLayout.articlesLayout.itemCount == 1);
        assertEquals(1001, shelf.favouritesLayout.issuesLayout.issues.get(0).id);
        assertEquals(View.VISIBLE, shelf.favouritesLayout.getVisibility());

        // Jumping without smooth scrolling builds the target page at once: bookmarks sit at index
        // 2 and downloads at 3.
        shelf.contentViewPager.setCurrentItem(2, false);
        waitFor(() -> shelf.bookmarksLayout != null && shelf.bookmarksLayout.issuesListLayout.getIssueCount() == 1);
        assertEquals(1003, shelf.bookmarksLayout.issuesListLayout.issues.get(0).id);
        // Bookmarked pages load apart from the issue list, so they are awaited on their own; the
        // "2" sent earlier comes back as the integer 2.
        waitFor(() -> shelf.bookmarksLayout.bookmarkedPages != null && shelf.bookmarksLayout.bookmarkedPages.contains(2));
        // The card's 3:4 cover and its labels fit in 70% of the strip's height.
        IssuesListLayout strip = shelf.bookmarksLayout.issuesListLayout;
        layout(shelf.getView());
        waitFor(() -> strip.recyclerView.findViewHolderForAdapterPosition(0) != null);
        View card = strip.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        int labels = card.findViewById(R.id.magazin_name_layout).getHeight() + card.findViewById(R.id.date_and_number_layout).getHeight();
        // Width times 1.333 is the cover height at 3:4, and +1 absorbs rounding. Example: a
        // 400-pixel strip allows 281; a 150-wide card has a 200 cover, leaving 81 for labels.
        assertTrue(labels > 0 && card.getWidth() * 1.333f + labels <= strip.layoutHeight * 0.7f + 1);

        shelf.contentViewPager.setCurrentItem(3, false);
        waitFor(() -> shelf.downloadedLayout != null);
        idle();
        // With nothing downloaded the list is hidden, and the page shows entry 3 of
        // my_shelf_messages, the same index as the tab.
        assertEquals(View.GONE, shelf.downloadedLayout.getVisibility());
        View downloadedPage = (View) shelf.downloadedLayout.getParent();
        assertEquals(activity.getResources().getStringArray(R.array.my_shelf_messages)[3],
                ((TextView) downloadedPage.findViewById(R.id.my_shelf_message)).getText().toString());
    }

    @Test
    public void aFinishedDownloadUndimsItsFavouriteCard() throws Exception {
        signIn("ana@example.com", "ana-pass");
        FensazoApi.getApiInterface().favoriteIssue(1001, FensazoTokenObject.getCurToken()).execute();
        startMain();
        MyShelfFragment shelf = open(R.id.my_shelf_item, MyShelfFragment.class);
        layout(shelf.getView());
        waitFor(() -> shelf.favouritesLayout != null && shelf.favouritesLayout.issuesLayout.getIssueCount() == 1);
        RecyclerView cards = shelf.favouritesLayout.issuesLayout.recyclerView;
        layout(shelf.getView());
        waitFor(() -> cards.findViewHolderForAdapterPosition(0) != null);
        // The holder is taken before the download starts, so the later checks watch that same card
        // change.
        IssueViewHolder card = (IssueViewHolder) cards.findViewHolderForAdapterPosition(0);

        DownloadManager.downloadIssueWithFlag(1001, true, "Sport Week 45");
        waitFor(() -> DownloadManager.hasIssueCache(1001, true) && !DownloadManager.downloadTasks.containsKey(1001));
        // the "finish" broadcast is sent after the task is dropped, so the card is waited for
        waitFor(() -> card.progressBar.getVisibility() == View.GONE);
        // The dim layer is checked only once the progress bar is gone.
        assertEquals(View.GONE, card.dimLayout.getVisibility());
    }

    /** Signed in as ana, the articles screen with its first (free) list loaded. */
    private ArticlesFragment openArticles() throws Exception {
        signIn("ana@example.com", "ana-pass");
        startMain();
        ArticlesFragment articles = open(R.id.articles_item, ArticlesFragment.class);
        layout(articles.getView());
        // The first child fragment is taken to be the articles list, and it must hold at least one
        // article before tests use it.
        waitFor(() -> articles.getChildFragmentManager().getFragments().size() > 0
                && ((ArticlesListFragment) articles.getChildFragmentManager().getFragments().get(0)).getArticlesCount() > 0);
        return articles;
    }

    @Test
    public void articlesTabsPageTheListsFavouriteOnTheServerAndOpenAFreeArticleInTheReader() throws Exception {
        ArticlesFragment articles = openArticles();
        // free, all, recommended, most read, then the server categories
        assertEquals(4 + CategoriesResponse.getInstance().getSortedItems().size(), articles.viewPager.getAdapter().getCount());
        ArticlesListFragment free = (ArticlesListFragment) articles.getChildFragmentManager().getFragments().get(0);
        // The free list uses category id -1 and holds only articles with free equal to 1.
        assertEquals(-1, free.getCategoryId());
        assertTrue(free.getArticles().stream().allMatch(a -> a.free == 1));
        layout(articles.getView());
        // Child 1 of the list fragment's root is the refresh layout; its RecyclerView is found by
        // scanning, then copied to rows for use in the lambda.
        ViewGroup refresh = (ViewGroup) ((ViewGroup) free.getView()).getChildAt(1);
        RecyclerView list = null;
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof RecyclerView) list = (RecyclerView) refresh.getChildAt(i);
        }
        RecyclerView rows = list;
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        int articleId = free.getArticles().get(0).id;

        ((CheckBox) row.findViewById(R.id.article_check_box)).setChecked(true);
        waitFor(() -> favouriteArticles() == 1);

        // The row click starts ReaderActivity carrying the article's id as the articleId extra.
        row.performClick();
        Intent reader = StartTestSupport.nextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(articleId, reader.getIntExtra("articleId", 0));

        // Moving the pager in code, without a scroll, selects the matching tab.
        articles.viewPager.setCurrentItem(2, false);
        assertTrue(articles.slidingTabLayout.tabStrip.getChildAt(2).isSelected());
        assertFalse(articles.slidingTabLayout.tabStrip.getChildAt(0).isSelected());
    }

    @Test
    public void aFailedPullToRefreshOfTheArticlesStopsTheSpinner() throws Exception {
        ArticlesListFragment free = (ArticlesListFragment) openArticles().getChildFragmentManager().getFragments().get(0);
        // Child 0 of the list's root is the empty-state view and child 1 the SwipeRefreshLayout.
        View empty = ((ViewGroup) free.getView()).getChildAt(0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((ViewGroup) free.getView()).getChildAt(1);

        // the server forgets the session, so the refresh is answered with an error
        BackendServer.reset();
        free.onRefresh();
        // The spinner is on as soon as onRefresh returns; once the error arrives the empty view
        // shows and the spinner is off.
        assertTrue(refresh.isRefreshing());
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertFalse(refresh.isRefreshing());
    }

    private int favouriteArticles() {
        try {
            // Counts the first page, at most ten, of the user's favourite articles. Any failure
            // returns -1, so waitFor keeps polling instead of throwing.
            return FensazoApi.getApiInterface().getArticlesByMethodFavorite("article.list", 10, 0, 1, "date", 1,
                    FensazoTokenObject.getCurToken(), "date", "1").execute().body().items.size();
        } catch (Exception e) {
            return -1;
        }
    }

    private FensazoSearchDialog openSearch() throws Exception {
        signIn("ana@example.com", "ana-pass");
        startMain();
        // A fake menu item stands for the search tap; the dialog then becomes the current fragment
        // once its view exists.
        FensazoSearchDialog.handleMenuItem(current(), new RoboMenuItem(R.id.search));
        waitFor(() -> current() instanceof FensazoSearchDialog && current().getView() != null);
        return (FensazoSearchDialog) current();
    }

    @Test
    public void searchSuggestsAfterTypingAndShowsHighlightedResultsInTwoTabs() throws Exception {
        FensazoSearchDialog search = openSearch();
        // Typing triggers the suggestion request; the wait ends when the server's title appears
        // among the items.
        search.mSearchEditText.setText("comet");
        waitFor(() -> search.items.contains("Comet season"));

        // The IME done action submits the query and replaces the dialog with the results screen.
        search.mSearchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> current() instanceof SearchResultsFragment && current().getView() != null);
        SearchResultsFragment results = (SearchResultsFragment) current();
        waitFor(() -> results.articleItems.size() + results.issueItems.size() > 0);
        // Each tab's label is its format string filled with that list's size.
        assertEquals(String.format(activity.getString(R.string.articles_n), results.articleItems.size()), results.articlesTab.getText().toString());
        assertEquals(String.format(activity.getString(R.string.issues_n), results.issueItems.size()), results.issuesTab.getText().toString());

        results.articlesTab.performClick();
        layout(results.getView());
        idle();
        int row = 0;
        while (!results.articleItems.get(row).title.contains("season")) row++;
        TextView heading = results.resultsRecyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.article_heading);
        assertEquals("Comet season", heading.getText().toString());
        // Exactly one background span means the matched word is highlighted once in the heading.
        assertEquals(1, ((Spanned) heading.getText()).getSpans(0, heading.length(), BackgroundColorSpan.class).length);

        // A model-1 user's tap on the result opens the article's issue at the article.
        results.resultsRecyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        waitFor(() -> current() instanceof IssueFragment && current().getView() != null);
        // The result belongs to issue 1003, and article 5004 is passed in the fragment's
        // arguments.
        assertEquals(1003, ((IssueFragment) current()).issue.id);
        assertEquals(5004, current().getArguments().getInt("articleId"));
    }

    @Test
    public void searchStaysOpenWhenTheServerAnswersSuggestionsWithAnError() throws Exception {
        FensazoSearchDialog search = openSearch();
        // the server now answers every request with an HTTP error status
        ApiSettings.apiUrl = BackendServer.start() + "gone/";
        FensazoApi.apiInterface = null;

        search.mSearchEditText.setText("comet");
        // endReached is the sign that the error answer was handled; the items stay empty and the
        // dialog stays current.
        waitFor(() -> search.endReached);

        assertTrue(search.items.isEmpty());
        assertEquals(search, current());
    }
}
