/*
 * Exercises the API client end to end against a local BackendServer, checking both what the client
 * sends and how responses and errors reach the callbacks. setUp points ApiSettings.apiUrl at the
 * started server, resets the server data and the cached client, and attaches a bare Fragment to a
 * live activity so FragmentResponseCallback has a host. Setup steps run calls synchronously with
 * execute(), while checked calls go through enqueue. enqueue pumps the main looper until releaseUi
 * fires, then hands back either the unwrapped body or the error code and message.
 */
package ru.fensazo.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import ru.fensazo.android.R;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.InterestingCategoriesResponse;
import ru.fensazo.android.api.object.IssueResponseEx;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 3: the API client (FensazoApi, SignatureInterceptor, envelope unwrapping, callbacks)
 * against the backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientJobsTest {

    /**
     * Host for every FragmentResponseCallback in enqueue; setUp replaces it with a freshly
     * attached fragment before each test.
     */
    Fragment fragment;

    @Before
    public void setUp() {
        // The base URL is set before FensazoApi.reset() and before any getApiInterface() call, so
        // every call in the test targets this server.
        ApiSettings.apiUrl = BackendServer.start();
        // Returns the server to its initial data, so purchases and paid flags set by one test,
        // such as buyIssue or setGooglePlayPaid, do not carry into the next.
        BackendServer.reset();
        FensazoApi.reset();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so it is already added when the first
        // callback arrives.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "api").commitNow();
    }

    /** Enqueues the call like the fragments do and waits for FragmentResponseCallback's result. */
    <T> Object[] enqueue(Call<T> call) throws InterruptedException {
        // Slot 0 takes the success body, slot 1 the Integer error code and slot 2 the message;
        // unused slots stay null, which the tests check with assertNull.
        final Object[] result = new Object[3];
        // releaseUi counts this down, so the latch opens on the success path and on the error path
        // alike.
        final CountDownLatch done = new CountDownLatch(1);
        call.enqueue(new FragmentResponseCallback<T>(fragment) {
            @Override
            public void onSuccess(T objectResponse) {
                result[0] = objectResponse;
            }

            @Override
            public void onError(int code, String message) {
                result[1] = code;
                result[2] = message;
            }

            @Override
            public void releaseUi() {
                done.countDown();
            }
        });
        // Runs up to 500 rounds of about 10 ms each, roughly five seconds in all. Each round idles
        // the main looper so callbacks posted there can run while the response arrives from
        // another thread.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        // A count still at 1 means neither path reached releaseUi within the time limit.
        assertEquals("callback not called", 0, done.getCount());
        return result;
    }

    static String login() throws Exception {
        // Runs synchronously and returns only the token; a failed login leaves body() null and
        // throws here rather than in the test.
        return FensazoApi.getApiInterface().login("ana@example.com", "ana-pass").execute().body().token;
    }

    @Test
    public void loginUnwrapsTokenAndProfileFromEnvelope() throws Exception {
        // The call is kept in a variable so its request can still be inspected after it has been
        // enqueued.
        Call<FensazoTokenObject> call = FensazoApi.getApiInterface().login("ana@example.com", "ana-pass");
        Object[] login = enqueue(call);
        FensazoTokenObject token = (FensazoTokenObject) login[0];
        assertNull(login[1]);
        // The password goes in the body, out of the URL that server and proxy logs keep.
        assertNull(call.request().url().queryParameter("password"));
        // userId 101 and appId 1 come from the server's seed user and show the token object was
        // taken from inside the envelope.
        assertEquals("101", token.userId);
        assertEquals(Integer.valueOf(1), token.appId);
        assertFalse(token.token.isEmpty());

        // Chains the token from the first response into a second call, so the profile is read
        // under the session that login created.
        FensazoProfileObject profile = (FensazoProfileObject) enqueue(FensazoApi.getApiInterface().getUserInfo(token.token))[0];
        assertEquals("Ana", profile.firstName);
        assertEquals(Integer.valueOf(1), profile.distributionModel);
    }

    @Test
    public void wrongPasswordReachesOnErrorWithLoginFragmentCode() throws Exception {
        // A rejected login must end in onError with a code, not in onSuccess with an empty body,
        // so result[0] stays null.
        Object[] result = enqueue(FensazoApi.getApiInterface().login("ana@example.com", "wrong"));
        assertNull(result[0]);
        assertEquals(5, result[1]);
    }

    @Test
    public void interestingCategoriesAreUnwrappedIntoTheirResponseField() throws Exception {
        String token = login();
        // Sends "1,3," with a trailing comma; reading it back as exactly [1, 3] shows the empty
        // last piece adds no item.
        FensazoApi.getApiInterface().setInterestingCategory("1,3,", token).execute();
        InterestingCategoriesResponse r = (InterestingCategoriesResponse) enqueue(FensazoApi.getApiInterface().getInterestingCategories(token))[0];
        assertEquals(Arrays.asList(1, 3), r.getItems());
    }

    @Test
    public void requestSignedWithAnotherSecretIsRefused() throws Exception {
        // Requests are now signed with a secret the server does not share, so it answers with its
        // ERR_SIGN envelope code.
        ApiSettings.apiSecret = "not-the-secret";
        Object[] result = enqueue(FensazoApi.getApiInterface().listCategories("en"));
        assertNull(result[0]);
        assertEquals(BackendServer.ERR_SIGN, result[1]);

        // After FensazoApi.reset() the same request is expected to be accepted again, with a body
        // and no error code.
        FensazoApi.reset();
        Object[] ok = enqueue(FensazoApi.getApiInterface().listCategories("en"));
        assertNull(ok[1]);
        assertNotNull(ok[0]);
    }

    @Test
    public void paidIssueDownloadGives403UntilBought() throws Exception {
        String token = login();
        // Issue 1003 is paid, so before buying it the HTTP 403 status itself arrives in onError as
        // the code.
        Object[] denied = enqueue(FensazoApi.getApiInterface().downloadIssue(1003, 1, token));
        assertNull(denied[0]);
        assertEquals(403, denied[1]);

        // A null envelope code means the purchase went through; the same download then succeeds.
        assertNull(FensazoApi.getApiInterface().buyIssue(1003, token).execute().body().getCode());
        IssueResponseEx issue = (IssueResponseEx) enqueue(FensazoApi.getApiInterface().downloadIssue(1003, 1, token))[0];
        // Six images and bought == 1 show that the full issue, not a preview, is returned once it
        // is owned.
        assertEquals(6, issue.getImages(false).size());
        assertEquals(1, issue.issue.bought);
    }

    @Test
    public void http403FailShowsNoAccess() {
        // Backdates lastFail by 1001 ms, just over a second, so fail() treats this as a fresh
        // failure and shows its toast.
        FragmentResponseCallback.lastFail = SystemClock.uptimeMillis() - 1001;
        // Passed a null second argument, so only the static 403-to-message mapping is checked
        // here.
        FragmentResponseCallback.fail(new FragmentResponseCallback.HttpException(403, "No access"), null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_access), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void envelopeErrorReachesResponseCallback() throws Exception {
        // One-element array, so the anonymous callback can write the code it receives.
        final int[] code = {0};
        final CountDownLatch done = new CountDownLatch(1);
        // Uses the plain ResponseCallback with no fragment, so an envelope error must be delivered
        // without a UI host. The token "expired" makes the server answer with ERR_TOKEN.
        FensazoApi.getApiInterface().getIssuesByMethod("issue.history", 10, 0, null, null, 0, 1, 1, "expired", 0, null, null, null)
                .enqueue(new ResponseCallback<IssuesResponse>() {
                    @Override
                    public void onSuccess(IssuesResponse objectResponse) {
                        done.countDown();
                    }

                    @Override
                    public void onError(int c, String message) {
                        code[0] = c;
                        done.countDown();
                    }
                });
        // Same polling as enqueue, but it does not assert on a timeout. Instead code[0] stays 0
        // and the assertion below fails.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(BackendServer.ERR_TOKEN, code[0]);
    }

    @Test
    public void googlePlaySubscriptionIsActiveOnlyAfterAPaidReceipt() throws Exception {
        String token = login();
        // Before the server marks the product paid, the receipt is refused with ERR_NOT_PAID and
        // the subscription check stays inactive.
        Object[] unpaid = enqueue(FensazoApi.getApiInterface().subscribeByGooglePlay(token, "sub.month", "cmVjZWlwdA=="));
        assertEquals(BackendServer.ERR_NOT_PAID, unpaid[1]);
        assertFalse(((SubscriptionInfoResponse) enqueue(FensazoApi.getApiInterface().checkSubscription(token, "google"))[0]).isActive());

        // Marks product "sub.month" paid on the server, so sending the same receipt again now
        // succeeds.
        BackendServer.setGooglePlayPaid("sub.month", true);
        FensazoTokenObject paid = (FensazoTokenObject) enqueue(FensazoApi.getApiInterface().subscribeByGooglePlay(token, "sub.month", "cmVjZWlwdA=="))[0];
        // A successful subscription returns a token object whose status is USER_STATUS_ACTIVE, and
        // the following check reports the subscription as active.
        assertEquals(Integer.valueOf(FensazoTokenObject.USER_STATUS_ACTIVE), paid.status);
        assertTrue(((SubscriptionInfoResponse) enqueue(FensazoApi.getApiInterface().checkSubscription(token, "google"))[0]).isActive());
    }
}
