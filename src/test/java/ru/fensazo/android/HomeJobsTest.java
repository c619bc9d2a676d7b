/*
 * Drives MainActivity from launch to the home screen with Start.reachHome, then checks the home
 * screen's content, pull-to-refresh and the section titles that open full lists. Static state is
 * reset before and after every test, and the database helper is set up before the home screen is
 * reached. Each test reads views and fragments from the one activity kept in main, and current()
 * tells which screen is showing by the fragment held in fragments_layout.
 */
package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.db.DatabaseManager;
import ru.fensazo.android.fragment.ArticlesFragment;
import ru.fensazo.android.fragment.IssuesFragment;
import ru.fensazo.android.fragment.MainFragment;
import ru.fensazo.android.view.ArticlesPagerLayout;
import ru.fensazo.android.view.IssuesListLayout;
import ru.fensazo.android.view.PromoView;

/**
 * Issue 5's start and issue 7's home screen: a new user goes from the launcher to the home screen
 * filled from the backend stand-in; pull to refresh reloads; section titles open their lists.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The activity reached in setUp; every test reads its views and fragments from this instance.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Clears static state left by an earlier test before the start path runs; tearDown clears
        // it again for the next test.
        StartTestSupport.resetStatics();
        // The database helper needs the application context and is initialised before
        // Start.reachHome runs the app's start path.
        DatabaseManager.getInstance().initHelper(RuntimeEnvironment.getApplication());
        main = Start.reachHome();
    }

    @After
    public void tearDown() {
        StartTestSupport.resetStatics();
    }

    /**
     * Returns the fragment now filling fragments_layout, so each navigation step is checked by
     * that fragment's type.
     */
    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragments_layout);
    }

    @Test
    public void newUserReachesTheHomeScreenWithItsSectionsAndBanners() {
        assertTrue(current() instanceof MainFragment);
        // An item count above zero shows that the articles pager was filled from the backend.
        assertTrue(((ArticlesPagerLayout) main.findViewById(R.id.articles_layout)).itemCount > 0);
        // Every id in Start.SECTIONS names an IssuesListLayout, and each one must hold at least
        // one issue.
        for (int id : Start.SECTIONS) {
            assertTrue(((IssuesListLayout) main.findViewById(id)).issues.size() > 0);
        }
        // The banner adapters can arrive after the sections, so the test polls with waitFor
        // instead of asserting at once.
        StartTestSupport.waitFor(() -> ((PromoView) main.findViewById(R.id.promo1_layout)).adapter != null
                && ((PromoView) main.findViewById(R.id.promo2_layout)).adapter != null);
    }

    @Test
    public void pullToRefreshLoadsTheSectionsAgain() throws Exception {
        // count keeps the loaded size, and clearing the list lets a reload be told apart from the
        // old contents.
        IssuesListLayout mostRead = main.findViewById(R.id.most_read_issues_layout);
        int count = mostRead.issues.size();
        mostRead.issues.clear();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, which runs the same callback as a pull gesture without a
        // touch.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        StartTestSupport.waitFor(() -> mostRead.issues.size() == count);
    }

    @Test
    public void sectionTitlesOpenTheirLists() {
        IssuesListLayout free = main.findViewById(R.id.free_issues_layout);
        ArticlesPagerLayout articles = main.findViewById(R.id.articles_layout);
        // The click starts a fragment change; idling the main looper lets it run before current()
        // is checked.
        free.titleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof IssuesFragment);
        // The free section's title opens IssuesFragment with the category argument set to -2.
        assertEquals(-2, current().getArguments().getInt("category"));
        articles.titleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof ArticlesFragment);
    }
}
