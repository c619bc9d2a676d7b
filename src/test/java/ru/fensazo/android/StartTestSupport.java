package ru.fensazo.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.accountkit.AccountKit;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.InterestingCategoriesResponse;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.db.DatabaseManager;
import ru.fensazo.backend.BackendServer;
import ru.fensazo.android.util.settings.ApiSettings;

/**
 * Shared by the start and sign-in tests: the app keeps its state in statics, which outlive one
 * Robolectric test (whose database files and looper are new each time).
 */
final class StartTestSupport {
    /**
     * This class is never instantiated; it holds only static helpers.
     */
    private StartTestSupport() {
    }

    /** Points the app at the backend stand-in, with nothing cached from an earlier test. */
    static void useBackend() {
        ApiSettings.apiUrl = BackendServer.start();
        BackendServer.reset();
        // Both cached clients are dropped so the next request is built against the freshly started
        // backend URL.
        FensazoApi.apiInterface = null;
        FensazoApi.okHttpClient = null;
    }

    /** Signs in on the backend stand-in and keeps the token and profile, as the login screen does. */
    static void signIn(String email, String password) throws IOException {
        // The token is saved first because getCurToken reads the saved token when the profile is
        // requested.
        FensazoTokenObject.save(FensazoApi.getApiInterface().login(email, password).execute().body());
        FensazoProfileObject.skipAuth = false;
        FensazoProfileObject.save(FensazoApi.getApiInterface().getUserInfo(FensazoTokenObject.getCurToken()).execute().body());
    }

    /** Forgets what an earlier test left in statics, so the next application start begins afresh. */
    static void resetStatics() {
        FensazoApi.apiInterface = null;
        FensazoApi.okHttpClient = null;
        SharedPreferencesAPI.settingsId = 0;
        DatabaseManager.instance = null;
        FensazoTokenObject.fensazoToken = null;
        FensazoProfileObject.instance = null;
        // The guest flag goes back to true, so a test that needs a signed-in user must call
        // signIn.
        FensazoProfileObject.skipAuth = true;
        CategoryObject.cacheCategories = null;
        CategoriesResponse.instance = null;
        InterestingCategoriesResponse.instance = null;
        SubscriptionInfoResponse.instance = null;
        BaseFensazoApp.analytics = null;
        // Logs out of Account Kit so its session does not carry over into the next test.
        AccountKit.logOut();
    }

    /** Runs the main looper (and its clock) until the condition holds; HTTP answers come from other threads. */
    static void waitFor(BooleanSupplier done) {
        // The deadline is 15 seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Advances the looper clock by 100 ms so that delayed posts also run. The 20 ms sleep
            // gives the HTTP threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so callers and lambdas need no throws
                // clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    static Intent nextStartedActivity() {
        // Peeking leaves the intent queued. getNextStartedActivity then removes it, so the next
        // call sees the following activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
