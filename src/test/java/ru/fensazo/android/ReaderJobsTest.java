/*
 * Drives ReaderActivity under Robolectric through what a reader user does against BackendServer:
 * opening an issue, reading offline, turning pages and toggling the bars, tablet spreads, article
 * mode, read-aloud, bookmarks, favourites, reading sessions, the tutorial, back navigation and a
 * denied issue. Each test clears shared statics and sets up the database in setUp. It then reaches
 * the reader through start or open, which launch ReaderActivity from the intent
 * Articles.openReader records on a plain host activity. The controller field holds the current
 * reader, so click and the later lifecycle calls act on it. Server effects are checked by reading
 * BackendServer's private static collections by reflection or by asking the API again, and async
 * work is awaited with StartTestSupport.waitFor.
 */
package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.fensazo.android.activity.ReaderActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.fragment.reader.BookmarkedImageView;
import ru.fensazo.android.fragment.reader.ReaderArticleFragment;
import ru.fensazo.android.fragment.reader.ReaderFragment;
import ru.fensazo.android.fragment.reader.ReaderPageFragment;
import ru.fensazo.android.util.Articles;
import ru.fensazo.android.view.TutorialView;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 9: the reader jobs, run as a user runs them, against the backend stand-in (free issue
 * 1004: 2 pages, article 5005 on page 1; paid issue 1002).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * Application context, used for system services, string resources and the database helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start and replaced each time a test reopens the reader, so click, dialog checks and
     * lifecycle calls always act on the newest activity.
     */
    private ActivityController<ReaderActivity> controller;

    @Before
    public void setUp() {
        // Statics are cleared before the database helper and backend are set up, so that setup is
        // not wiped by the reset; tearDown clears them again for the next test.
        StartTestSupport.resetStatics();
        ru.fensazo.android.db.DatabaseManager.getInstance().initHelper(app);
        StartTestSupport.useBackend();
        // Marking the tutorial as seen keeps it from covering the reader and holding back its
        // content; only the tutorial test turns it back on.
        SharedPreferencesAPI.putBoolean("readerTutorialShown", true);
    }

    @After
    public void tearDown() {
        StartTestSupport.resetStatics();
    }

    /**
     * Logs in through the app's own API client, blocking on execute(), saves the returned token
     * and clears skipAuth; the bookmark and favourite checks depend on this before the reader
     * opens.
     */
    private static void signIn() throws Exception {
        FensazoTokenObject.save(FensazoApi.getApiInterface().login("ana@example.com", "ana-pass").execute().body());
        FensazoProfileObject.skipAuth = false;
    }

    /**
     * With up true, one connected Wi-Fi network is both the Wi-Fi entry and the active network.
     * With false, Wi-Fi, mobile and the active network are all null, so connectivity checks find
     * nothing.
     */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** A field of the backend stand-in's in-memory state. */
    private static Object backend(String field) throws Exception {
        // The field is static, hence get(null); the returned object is the backend's own
        // collection, so changes the server makes later show through, which the session and reads
        // checks rely on.
        Field f = BackendServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Opens the reader as the app's lists do (Articles.openReader). */
    private ReaderFragment start(int issueId, int articleId) {
        IssueObject issue = new IssueObject();
        issue.id = issueId;
        // A bare host activity lets openReader call startActivity; Robolectric records the intent
        // instead of launching it, and getNextStartedActivity hands it to the real ReaderActivity.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        Articles.openReader(list, issue, articleId);
        Intent intent = shadowOf(list).getNextStartedActivity();
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        // Draining the main looper runs the posted fragment work, so the ReaderFragment can be
        // found in fragments_layout.
        shadowOf(Looper.getMainLooper()).idle();
        return (ReaderFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragments_layout);
    }

    /** Opens the reader and waits for its pages (or for it to close). */
    private ReaderFragment open(int issueId, int articleId) {
        ReaderFragment reader = start(issueId, articleId);
        // Waiting on isFinishing as well lets the denied-issue test return, since that reader
        // closes without ever getting an adapter.
        StartTestSupport.waitFor(() -> reader.controller.readerAdapter != null || controller.get().isFinishing());
        return reader;
    }

    private ReaderArticleFragment openArticle(ReaderFragment reader) {
        // The article HTML arrives asynchronously, so this waits until an article fragment's
        // WebView has been handed data.
        StartTestSupport.waitFor(() -> articleFragment(reader) != null
                && shadowOf(articleFragment(reader).wv).getLastLoadData() != null);
        return articleFragment(reader);
    }

    /**
     * Returns the first ReaderArticleFragment whose wv exists, skipping ones whose view is not
     * built yet; null if there is none.
     */
    private static ReaderArticleFragment articleFragment(ReaderFragment reader) {
        for (Fragment f : reader.getFragmentManager().getFragments())
            if (f instanceof ReaderArticleFragment && ((ReaderArticleFragment) f).wv != null) return (ReaderArticleFragment) f;
        return null;
    }

    private void click(int menuId) {
        // Clicks the options item, then drains the looper so dialogs, drawer moves and posted
        // handlers have run before the test asserts.
        shadowOf(controller.get()).clickMenuItem(menuId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        // Reads the message text of the most recent dialog; any earlier dialog is ignored.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the drawer's slide to its end, as frames would. */
    private static void settle(ReaderFragment reader) {
        // Forty steps of 25 ms advance the clock by one second; computeScroll is called on each
        // step because no real frames drive the drawer's scroller.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            reader.leftDrawer.computeScroll();
        }
    }

    private static void tap(View view) {
        // Down and up share one down time and the view's centre, 50 ms apart, so the view sees a
        // single short tap; the looper is drained so click handlers run.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openIssueShowsPagesPreviewsAndContentsAndReopensTheLastPage() {
        // Article id 0 opens the page view. The indicator is one-based, so pager item 0 reads "1 /
        // 2", and previews and pages count the same.
        ReaderFragment reader = open(1004, 0);
        assertEquals(2, reader.pager.getAdapter().getCount());
        assertEquals("1 / 2", reader.indicator.getText().toString());
        assertEquals(2, reader.previews.getAdapter().getItemCount());
        assertEquals(1, reader.tocList.getAdapter().getItemCount());

        reader.pager.setCurrentItem(1);
        assertEquals("2 / 2", reader.indicator.getText().toString());
        // Destroying the reader and opening it afresh checks that the last page survives the
        // activity: the new reader starts on item 1.
        controller.pause().stop().destroy();

        reader = open(1004, 0);
        assertEquals(1, reader.pager.getCurrentItem());
        assertEquals("2 / 2", reader.indicator.getText().toString());
    }

    @Test
    public void downloadedIssueOpensOffline() {
        // The download needs the network. Both the cache and the removal of the task are awaited,
        // so the download has fully ended before the network is dropped.
        network(true);
        DownloadManager.downloadIssueWithFlag(1004, true, "Daily Herald 301");
        StartTestSupport.waitFor(() -> DownloadManager.hasIssueCache(1004, true) && !DownloadManager.downloadTasks.containsKey(1004));
        network(false);

        // With no network, the pages can only come from the cache; the reader staying open with
        // two pages shows it used it.
        ReaderFragment reader = open(1004, 0);
        assertFalse(controller.get().isFinishing());
        assertEquals(2, reader.pager.getAdapter().getCount());
        assertEquals("1 / 2", reader.indicator.getText().toString());
    }

    @Test
    public void previewTapTurnsThePageAndATapOnThePageTogglesTheBars() {
        ReaderFragment reader = open(1004, 0);
        // Preview position 1 is the second page; the looper is drained so the page change and
        // indicator update land before the checks.
        reader.previews.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reader.pager.getCurrentItem());
        assertEquals("2 / 2", reader.indicator.getText().toString());

        // The first tap hides the toolbar and the bottom panel; the second brings the panel back
        // collapsed, not expanded.
        tap(reader.pager);
        assertEquals(View.GONE, reader.toolbar.getVisibility());
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, reader.bottomToolbarLayout.getPanelState());
        tap(reader.pager);
        assertEquals(View.VISIBLE, reader.toolbar.getVisibility());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, reader.bottomToolbarLayout.getPanelState());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void landscapeTabletShowsTwoPagesAfterTheCover() {
        ReaderFragment reader = open(1001, 0);
        assertEquals(3, reader.pager.getAdapter().getCount());
        // getItem is called directly on the adapter to inspect the arguments it gives each item's
        // fragment.
        Fragment spread = ((androidx.fragment.app.FragmentStatePagerAdapter) reader.pager.getAdapter()).getItem(1);
        assertTrue(spread.getArguments().getString("imageUrl").endsWith("1001_2.png"));
        assertTrue(spread.getArguments().getString("rightImageUrl").endsWith("1001_3.png"));
        assertNull(((ReaderPageFragment) ((androidx.fragment.app.FragmentStatePagerAdapter) reader.pager.getAdapter())
                .getItem(0)).getArguments().getString("rightImageUrl"));
        reader.pager.setCurrentItem(2);
        // The indicator counts pager items, not pages, so the last spread reads "3 / 3".
        assertEquals("3 / 3", reader.indicator.getText().toString());
    }

    @Test
    public void contentsEntryOpensTheArticleInArticleModeAndMarksItRead() throws Exception {
        ReaderFragment reader = open(1004, 0);
        // Tapping the issue's single contents entry switches the reader into article mode while
        // the pager keeps two items.
        reader.tocList.findViewHolderForAdapterPosition(0).itemView.performClick();
        ReaderArticleFragment article = openArticle(reader);

        assertTrue(reader.controller.isArticleModeActive());
        assertEquals(2, reader.pager.getAdapter().getCount());
        assertTrue(shadowOf(article.wv).getLastLoadData().data.contains("City budget approved"));
        // The backend records reads keyed by article id; the lambda wraps the checked reflection
        // exceptions, which the wait's condition cannot throw.
        StartTestSupport.waitFor(() -> {
            try {
                return ((Map<?, ?>) backend("reads")).containsKey(5005);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // A 60-pixel downward scroll of the article moves the toolbar up, giving it a negative
        // translation.
        article.wsv.onScrollChanged(0, 60, 0, 0);
        assertTrue(reader.toolbar.getTranslationY() < 0);
    }

    @Test
    public void readAloudSpeaksTheArticleAndHighlightsTheSpokenText() {
        ReaderFragment reader = open(1004, 5005);
        ReaderArticleFragment article = openArticle(reader);

        // The ttsMode click must create the fragment's TextToSpeech before the test can reach its
        // init listener.
        reader.ttsMode.performClick();
        assertNotNull(article.tts);
        // the engine reports it is ready, as a device engine does; it then reports each utterance
        shadowOf(article.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        // The first utterance is the lower-cased heading, while the last script sent to the
        // WebView highlights a body sentence through highlightWord.
        assertEquals("city budget approved", shadowOf(article.tts).getSpokenTextList().get(0));
        String js = shadowOf(article.wv).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("highlightWord(document.body,'The council votes for new parks and schools.')"));

        // closing the reader lets the engine go, whether or not it is speaking
        controller.pause().stop().destroy();
        // Only destroy is called here, so the shutdown must come from the reader's own teardown.
        assertTrue(shadowOf(article.tts).isShutdown());
    }

    @Test
    public void readAloudSpeaksAnArticleDownloadedByItsPage() {
        // in article mode the pager builds the next article's page before that article is downloaded
        ReaderFragment reader = open(1001, 5001);
        openArticle(reader);
        // Moving to item 1 makes the pager build article 5002's fragment; the loop keeps the one
        // whose view exists and has loaded data. The one-element array lets the lambda store its
        // find.
        reader.pager.setCurrentItem(1);
        ReaderArticleFragment[] next = new ReaderArticleFragment[1];
        StartTestSupport.waitFor(() -> {
            for (Fragment f : reader.getFragmentManager().getFragments())
                if (f instanceof ReaderArticleFragment && f.getArguments().getInt("article_id") == 5002
                        && ((ReaderArticleFragment) f).wv != null && shadowOf(((ReaderArticleFragment) f).wv).getLastLoadData() != null)
                    next[0] = (ReaderArticleFragment) f;
            return next[0] != null;
        });

        // The click must reach the fragment now on screen, since the check reads next[0].tts and
        // not the first article's engine.
        reader.ttsMode.performClick();
        shadowOf(next[0].tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("interview with the coach", shadowOf(next[0].tts).getSpokenTextList().get(0));
    }

    @Test
    public void bookmarkIsKeptOnTheServerAndShownOnPreviewAndMenu() throws Exception {
        signIn();
        ReaderFragment reader = open(1004, 0);
        // the reader's own fetch of the issue's bookmark pages is answered before the user taps
        StartTestSupport.waitFor(() -> FensazoApi.okHttpClient.dispatcher().runningCallsCount() == 0);
        // Each bookmark click flips controller.bookmarked. The page is then read back from the
        // server through a separate API call rather than from the reader's state.
        click(R.id.bookmark);
        StartTestSupport.waitFor(() -> reader.controller.bookmarked);
        Set<Integer> pages = FensazoApi.getApiInterface().getBookmarkPages(1004, FensazoTokenObject.getCurToken()).execute().body();
        int page = reader.controller.currentPage;
        assertTrue(pages + " lacks " + page, pages.contains(page));
        // currentPage serves both as a page number on the server and as a preview position, so the
        // same value checks the server set and the preview's flag.
        assertTrue(((BookmarkedImageView) reader.previews.findViewHolderForAdapterPosition(page).itemView).bookmarked);
        assertEquals(R.drawable.bookmark_on, shadowOf(reader.bookmarkItem.getIcon()).getCreatedFromResId());

        // A second click removes the bookmark, and the server's set for the issue becomes empty.
        click(R.id.bookmark);
        StartTestSupport.waitFor(() -> !reader.controller.bookmarked);
        assertTrue(FensazoApi.getApiInterface().getBookmarkPages(1004, FensazoTokenObject.getCurToken()).execute().body().isEmpty());
    }

    @Test
    public void bookmarkSendsAGuestToSignInAndNeedsTheNetwork() throws Exception {
        ReaderFragment reader = open(1004, 0);
        // A guest gets the sign-in dialog. After signing in, with no network, the no-connection
        // dialog shows and the flag stays false.
        click(R.id.bookmark);
        assertEquals(app.getString(R.string.login_dialog_text), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        signIn();
        network(false);
        click(R.id.bookmark);
        assertEquals(app.getString(R.string.no_connection), dialogMessage());
        assertFalse(reader.controller.bookmarked);
    }

    @Test
    public void favouriteArticleIsKeptOnTheServer() throws Exception {
        signIn();
        // Opening straight at article 5005 puts the reader in article mode, where the favourite
        // menu item is visible.
        ReaderFragment reader = open(1004, 5005);
        openArticle(reader);
        assertTrue(reader.favouriteItem.isVisible());
        click(R.id.favourite);
        StartTestSupport.waitFor(() -> reader.controller.favourite);
        // Users are read by reflection, and the assertion runs only for the user whose field o
        // contains the signed-in login.
        for (Object user : (List<?>) backend("users")) {
            Field fav = user.getClass().getDeclaredField("favArticles");
            fav.setAccessible(true);
            Field o = user.getClass().getDeclaredField("o");
            o.setAccessible(true);
            if (o.get(user).toString().contains("ana@example.com"))
                assertTrue(((Set<?>) fav.get(user)).contains(5005));
        }
    }

    @Test
    public void readingStatisticsSessionIsOpenedUpdatedAndClosed() throws Exception {
        // The sessions map is the backend's live map, so it sees a session open and later close
        // without being fetched again.
        Map<?, ?> sessions = (Map<?, ?>) backend("sessions");
        ReaderFragment reader = open(1004, 0);
        StartTestSupport.waitFor(() -> reader.controller.sessionId != null);
        List<?> events = (List<?>) sessions.get(reader.controller.sessionId);
        assertNotNull(events);

        reader.pager.setCurrentItem(1);
        // Advancing the looper clock by 30 seconds runs the reader's delayed tasks without real
        // waiting, after the move to page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        StartTestSupport.waitFor(() -> !events.isEmpty());
        assertTrue(events.get(0).toString().startsWith("r1,0,"));

        // Pause and stop, without destroy, close the session on the server. The count then shows
        // the "r1," event was recorded only once.
        controller.pause().stop();
        StartTestSupport.waitFor(() -> !sessions.containsKey(reader.controller.sessionId));
        assertEquals(1, events.stream().filter(e -> e.toString().startsWith("r1,")).count());
    }

    @Test
    public void tutorialIsShownOnceBeforeTheContentLoads() {
        SharedPreferencesAPI.putBoolean("readerTutorialShown", false);
        // start is used, not open, because the tutorial holds back content and open would wait for
        // an adapter. The tutorial is the last child, drawn on top.
        ReaderFragment reader = start(1004, 0);
        ViewGroup root = (ViewGroup) reader.getView();
        View tutorial = root.getChildAt(root.getChildCount() - 1);
        assertTrue(tutorial instanceof TutorialView);
        assertNull(reader.controller.readerAdapter);

        // Tapping the tutorial removes it and lets the content load. The reader opened next shows
        // no tutorial.
        tutorial.performClick();
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof TutorialView);
        StartTestSupport.waitFor(() -> reader.controller.readerAdapter != null);
        controller.pause().stop().destroy();

        ViewGroup again = (ViewGroup) start(1004, 0).getView();
        assertFalse(again.getChildAt(again.getChildCount() - 1) instanceof TutorialView);
    }

    @Test
    public void backClosesTheContentsThenThePanelThenTheReader() {
        ReaderFragment reader = open(1004, 0);
        // Back closes, in order, the contents drawer, then the expanded panel, then the reader.
        // settle is needed after each drawer move because its slide is animated.
        click(R.id.table_of_contents);
        settle(reader);
        assertTrue(reader.leftDrawer.isDrawerOpen(Gravity.START));
        controller.get().onBackPressed();
        settle(reader);
        assertFalse(reader.leftDrawer.isDrawerOpen(Gravity.START));
        assertFalse(controller.get().isFinishing());

        // The expand toggle opens the panel fully and stays checked; back returns the panel to
        // collapsed.
        reader.expand.performClick();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, reader.bottomToolbarLayout.getPanelState());
        assertTrue(reader.expand.isChecked());
        controller.get().onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, reader.bottomToolbarLayout.getPanelState());
        assertFalse(controller.get().isFinishing());

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void issueWithoutAccessClosesTheReaderWithTheNoAccessMessage() {
        // The paid issue is opened with no sign-in, so open returns through the isFinishing branch
        // and the no-access toast explains the close.
        open(1002, 0);
        assertTrue(controller.get().isFinishing());
        assertEquals(app.getString(R.string.no_access), ShadowToast.getTextOfLatestToast());
    }
}
