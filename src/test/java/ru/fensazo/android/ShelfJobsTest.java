package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.activity.LoginActivity;
import ru.fensazo.android.activity.ReaderActivity;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.dialog.FensazoSearchDialog;
import ru.fensazo.android.fragment.ArticlesFragment;
import ru.fensazo.android.fragment.ArticlesListFragment;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.fragment.MyShelfFragment;
import ru.fensazo.android.fragment.SearchResultsFragment;
import ru.fensazo.android.view.ArticlesAndIssuesLayout;
import ru.fensazo.android.view.BookmarksLayout;
import ru.fensazo.android.view.DownloadedListLayout;
import ru.fensazo.android.fragment.IssuesFragment;
import ru.fensazo.android.fragment.PreviewsFragment;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.view.CategoriesAdapter;
import ru.fensazo.android.view.PromoView;
import ru.fensazo.android.view.SubscribeButtonLayout;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.android.view.SwipeRefreshIssuesList;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 8 (my shelf, articles, search): MainActivity run against the backend stand-in, signed in as
 * ana@example.com (model 1, no subscription).
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StartTestSupport.resetStatics();
        BackendServer.reset();
        ApiSettings.apiUrl = BackendServer.start();
        FensazoApi.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    private void signIn(String user, String password) throws Exception {
        FensazoProfileObject.skipAuth = false;
        FensazoTokenObject.save(FensazoApi.getApiInterface().login(user, password).execute().body());
        FensazoProfileObject.save(FensazoApi.getApiInterface().getUserInfo(FensazoTokenObject.getCurToken()).execute().body());
        CategoriesResponse.save(FensazoApi.getApiInterface().listCategories("en").execute().body());
        SubscriptionInfoResponse.save(null);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private void startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragments_layout);
    }

    private <T extends Fragment> T open(int itemId, Class<T> expected) throws InterruptedException {
        activity.findViewById(itemId).performClick();
        waitFor(() -> expected.isInstance(current()) && current().getView() != null);
        return expected.cast(current());
    }

    /** Lays a view out at a phone size so its lists bind their rows. */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void shelfShowsFavouritesAndBookmarksFromTheServerAndTheEmptyDownloadedMessage() throws Exception {
        signIn("ana@example.com", "ana-pass");
        String token = FensazoTokenObject.getCurToken();
        FensazoApi.getApiInterface().favoriteIssue(1001, token).execute();
        FensazoApi.getApiInterface().favoriteArticle(5004, token).execute();
        FensazoApi.getApiInterface().addBookmark(1003, "2", token).execute();
        startMain();
        MyShelfFragment shelf = open(R.id.my_shelf_item, MyShelfFragment.class);
        layout(shelf.getView());
        assertEquals(4, shelf.contentViewPager.getAdapter().getCount());
        assertEquals(4, shelf.tabsRecyclerView.getAdapter().getItemCount());

        waitFor(() -> shelf.favouritesLayout != null && shelf.favouritesLayout.issuesLayout.getIssueCount() == 1
                && shelf.favouritesLayout.articlesLayout.itemCount == 1);
        assertEquals(1001, shelf.favouritesLayout.issuesLayout.issues.get(0).id);
        assertEquals(View.VISIBLE, shelf.favouritesLayout.getVisibility());

        shelf.contentViewPager.setCurrentItem(2, false);
        waitFor(() -> shelf.bookmarksLayout != null && shelf.bookmarksLayout.issuesListLayout.getIssueCount() == 1);
        assertEquals(1003, shelf.bookmarksLayout.issuesListLayout.issues.get(0).id);
        waitFor(() -> shelf.bookmarksLayout.bookmarkedPages != null && shelf.bookmarksLayout.bookmarkedPages.contains(2));

        shelf.contentViewPager.setCurrentItem(3, false);
        waitFor(() -> shelf.downloadedLayout != null);
        idle();
        assertEquals(View.GONE, shelf.downloadedLayout.getVisibility());
        View downloadedPage = (View) shelf.downloadedLayout.getParent();
        assertEquals(activity.getResources().getStringArray(R.array.my_shelf_messages)[3],
                ((TextView) downloadedPage.findViewById(R.id.my_shelf_message)).getText().toString());
    }

    @Test
    public void articlesTabsPageTheListsFavouriteOnTheServerAndOpenAFreeArticleInTheReader() throws Exception {
        signIn("ana@example.com", "ana-pass");
        startMain();
        ArticlesFragment articles = open(R.id.articles_item, ArticlesFragment.class);
        layout(articles.getView());
        // free, all, recommended, most read, then the server categories
        assertEquals(4 + CategoriesResponse.getInstance().getSortedItems().size(), articles.viewPager.getAdapter().getCount());
        waitFor(() -> articles.getChildFragmentManager().getFragments().size() > 0
                && ((ArticlesListFragment) articles.getChildFragmentManager().getFragments().get(0)).getArticlesCount() > 0);
        ArticlesListFragment free = (ArticlesListFragment) articles.getChildFragmentManager().getFragments().get(0);
        assertEquals(-1, free.getCategoryId());
        assertTrue(free.getArticles().stream().allMatch(a -> a.free == 1));
        layout(articles.getView());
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

        row.performClick();
        Intent reader = StartTestSupport.nextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(articleId, reader.getIntExtra("articleId", 0));
    }

    private int favouriteArticles() {
        try {
            return FensazoApi.getApiInterface().getArticlesByMethodFavorite("article.list", 10, 0, 1, "date", 1,
                    FensazoTokenObject.getCurToken(), "date", "1").execute().body().items.size();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void searchSuggestsAfterTypingAndShowsHighlightedResultsInTwoTabs() throws Exception {
        signIn("ana@example.com", "ana-pass");
        startMain();
        FensazoSearchDialog.handleMenuItem(current(), new RoboMenuItem(R.id.search));
        waitFor(() -> current() instanceof FensazoSearchDialog && current().getView() != null);
        FensazoSearchDialog search = (FensazoSearchDialog) current();
        search.mSearchEditText.setText("comet");
        waitFor(() -> search.items.contains("Comet season"));

        search.mSearchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> current() instanceof SearchResultsFragment && current().getView() != null);
        SearchResultsFragment results = (SearchResultsFragment) current();
        waitFor(() -> results.articleItems.size() + results.issueItems.size() > 0);
        assertEquals(String.format(activity.getString(R.string.articles_n), results.articleItems.size()), results.articlesTab.getText().toString());
        assertEquals(String.format(activity.getString(R.string.issues_n), results.issueItems.size()), results.issuesTab.getText().toString());

        results.articlesTab.performClick();
        layout(results.getView());
        idle();
        int row = 0;
        while (!results.articleItems.get(row).title.contains("season")) row++;
        TextView heading = results.resultsRecyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.article_heading);
        assertEquals("Comet season", heading.getText().toString());
        assertEquals(1, ((Spanned) heading.getText()).getSpans(0, heading.length(), BackgroundColorSpan.class).length);
    }
}
