package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.fensazo.android.activity.ReaderActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.fragment.reader.ReaderFragment;
import ru.fensazo.android.util.Articles;

/**
 * Issue 9: the reader jobs, run as a user runs them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<ReaderActivity> controller;

    @Before
    public void setUp() {
        StartTestSupport.useBackend();
        SharedPreferencesAPI.putBoolean("readerTutorialShown", true);
    }

    @After
    public void tearDown() {
        StartTestSupport.resetStatics();
    }

    private static void signIn() throws Exception {
        FensazoTokenObject.save(FensazoApi.getApiInterface().login("ana@example.com", "ana-pass").execute().body());
        FensazoProfileObject.skipAuth = false;
    }

    /** Opens the reader as the app's lists do (Articles.openReader) and waits for the pages. */
    private ReaderFragment open(int issueId, int articleId) {
        IssueObject issue = new IssueObject();
        issue.id = issueId;
        Articles.openReader(app, issue, articleId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        ReaderFragment reader = (ReaderFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragments_layout);
        StartTestSupport.waitFor(() -> reader.controller.readerAdapter != null || controller.get().isFinishing());
        return reader;
    }

    @Test
    public void openIssueShowsPagesPreviewsAndContentsAndReopensTheLastPage() {
        ReaderFragment reader = open(1004, 0);
        assertEquals(2, reader.pager.getAdapter().getCount());
        assertEquals("1 / 2", reader.indicator.getText().toString());
        assertEquals(2, reader.previews.getAdapter().getItemCount());
        assertEquals(1, reader.tocList.getAdapter().getItemCount());

        reader.pager.setCurrentItem(1);
        assertEquals("2 / 2", reader.indicator.getText().toString());
        controller.pause().stop().destroy();

        reader = open(1004, 0);
        assertEquals(1, reader.pager.getCurrentItem());
    }
}
