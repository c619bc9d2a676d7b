/*
 * Drives the app's start and sign-in flows under Robolectric against the local BackendServer, as a
 * user would. The splash activity chooses between the login and main screens. The welcome pager
 * leads to the login page, which signs in by password, Account Kit or Facebook, or enters as a
 * guest. Each test starts with useBackend, which points the API at a freshly reset server, and
 * ends with resetStatics, because the app's statics survive from one test to the next. Tests read
 * the started activity through nextStartedActivity and wait for HTTP answers with waitFor, which
 * runs the main looper while other threads reply.
 */
package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensazo.android.StartTestSupport.nextStartedActivity;
import static ru.fensazo.android.StartTestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.function.LongSupplier;

import ru.fensazo.android.activity.LoginActivity;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.activity.PreloadActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.fragment.BrowserFragment;
import ru.fensazo.android.fragment.LoginFragment;
import ru.fensazo.android.fragment.MainFragment;
import ru.fensazo.android.fragment.WelcomeFragment;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 6: the start and sign-in jobs, run as a user runs them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest {
    /**
     * The Robolectric application, used as the context for system services, strings and the
     * intents the tests build.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by openLoginPage so that a test can drive the login activity's lifecycle, as the
     * tracking test does with pause and resume.
     */
    private ActivityController<LoginActivity> loginScreen;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with the API pointed at a freshly reset
        // server and with no API client built for an earlier one.
        StartTestSupport.useBackend();
    }

    @After
    public void tearDown() {
        // Clears the app's statics after every test; without this, a token, profile or database
        // handle from one test would carry into the next application start.
        StartTestSupport.resetStatics();
    }

    /** Taps a view; the looper then runs what the tap posted (Butter Knife re-enables clicks that way). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the Wi-Fi and the mobile entries of the shadow connectivity manager is how
        // these tests present a device with no network to the app.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    private static void assertStarted(Class<? extends Activity> expected, Intent intent) {
        // Compares only the class name of the intent's component, so it checks which activity was
        // started and not the intent's extras.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static WelcomeFragment welcome(LoginActivity activity) {
        // Idles first so that fragment transactions the activity posted while starting have run
        // before the welcome fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return WelcomeFragment.getWelcomeFragment(activity);
    }

    /**
     * Opens the login page the way a returning user sees it: after the splash has stored the
     * categories, with the tutorial already shown.
     */
    private LoginFragment openLoginPage() throws IOException {
        // Fetches the English categories from the server and saves them, so the login screen finds
        // categories stored, as after a splash run.
        CategoriesResponse.save(FensazoApi.getApiInterface().listCategories("en").execute().body());
        // With the tutorial flag set, the pager holds only the login page, as
        // welcomePagesAreSkippedOnceTheTutorialWasShown shows with a count of one.
        SharedPreferencesAPI.putBoolean("tutorialShown", true);
        loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = loginScreen.get();
        // The login page is a child fragment of the welcome fragment, so it is searched for among
        // that fragment's children; reaching the throw means none was added.
        for (Fragment f : welcome(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) return (LoginFragment) f;
        }
        throw new AssertionError("no login page");
    }

    private static boolean showsText(View view, String text) {
        // contentEquals compares the characters of the text, so styled or spanned text matches
        // too; the search then descends depth first through every child of a ViewGroup.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private String error(TextInputLayout layout) {
        // Returns null when the layout shows no error, which lets tests check for the absence of
        // an error with assertNull.
        return layout.getError() == null ? null : layout.getError().toString();
    }

    @Test
    public void firstStartWithoutAccountLoadsCategoriesAndGoesToLogin() {
        // No token and no FIRST_ENTER flag are stored, so the splash loads the categories and then
        // sends the user to login.
        Robolectric.buildActivity(PreloadActivity.class).setup();

        assertStarted(LoginActivity.class, nextStartedActivity());
        // At least one category must have reached the database while the splash activity was set
        // up.
        assertTrue(CategoryObject.count() > 0);
    }

    @Test
    public void firstStartOfAGuestWhoEnteredBeforeGoesToMainActivity() {
        // FIRST_ENTER is the flag that skipping sign-in sets (see skippingSignInEntersAsGuest), so
        // this start is that of a returning guest.
        SharedPreferencesAPI.putBoolean("FIRST_ENTER", true);

        Robolectric.buildActivity(PreloadActivity.class).setup();

        Intent next = nextStartedActivity();
        assertStarted(MainActivity.class, next);
        // The guest goes on with the network flagged as available and with sign-in marked as
        // skipped.
        assertTrue(next.getBooleanExtra("withInternet", false));
        assertTrue(FensazoProfileObject.skipAuth);
    }

    @Test
    public void aGuestWhoEnteredBeforeGoesToLoginWhenTheCategoryRequestFails() throws Exception {
        // Stores the categories in the database first, so the guest already has them when the
        // request made at start fails.
        for (CategoryObject category : FensazoApi.getApiInterface().listCategories("en").execute().body().items) {
            CategoryObject.getDao().createOrUpdate(category);
        }
        SharedPreferencesAPI.putBoolean("FIRST_ENTER", true);
        // the server now answers every request with an HTTP error status
        ApiSettings.apiUrl = BackendServer.start() + "gone/";
        // Dropping the built API interface makes the app build it again with the changed base URL.
        FensazoApi.apiInterface = null;

        Robolectric.buildActivity(PreloadActivity.class).setup();

        assertStarted(LoginActivity.class, nextStartedActivity());
    }

    @Test
    public void startWithATokenTheServerNoLongerKnowsLogsOut() throws IOException {
        StartTestSupport.signIn("ana@example.com", "ana-pass");
        // Resetting the server forgets the token that signIn just obtained, while the app still
        // holds that token.
        BackendServer.reset();

        Robolectric.buildActivity(PreloadActivity.class).setup();

        assertStarted(LoginActivity.class, nextStartedActivity());
        // Drops the static token so that the check rests on what getInstance finds once no
        // in-memory copy is left.
        FensazoTokenObject.fensazoToken = null;
        assertNull(FensazoTokenObject.getInstance());
    }

    @Test
    public void articlePushWithoutIssueIdOpensTheMainScreen() throws IOException {
        StartTestSupport.signIn("ana@example.com", "ana-pass");
        // Without issue_id, the push names an article but no issue; the signed-in start must still
        // reach MainActivity, whose fragments_layout then holds MainFragment.
        Intent push = new Intent(app, PreloadActivity.class).putExtra("type", "kzarticle").putExtra("id", "501");
        Robolectric.buildActivity(PreloadActivity.class, push).setup();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup().get();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragments_layout) instanceof MainFragment);
    }

    @Test
    public void startWithTokenLoadsProfileAndHandsPushExtrasToMainActivity() throws IOException {
        StartTestSupport.signIn("ana@example.com", "ana-pass");
        Intent push = new Intent(app, PreloadActivity.class)
                .putExtra("type", "kzarticle").putExtra("id", "501").putExtra("issue_id", "301");

        Robolectric.buildActivity(PreloadActivity.class, push).setup();

        Intent next = nextStartedActivity();
        assertStarted(MainActivity.class, next);
        // The push's type, issue_id and id extras reach MainActivity renamed as fromPush,
        // pushIssueId and pushArticleId; the profile's first name shows that the profile was
        // loaded from the server during start.
        assertEquals("kzarticle", next.getStringExtra("fromPush"));
        assertEquals("301", next.getStringExtra("pushIssueId"));
        assertEquals("501", next.getStringExtra("pushArticleId"));
        assertEquals("Ana", FensazoProfileObject.getInstance().firstName);
    }

    @Test
    public void startOfflineWithTokenOpensMainActivityWithoutInternet() throws IOException {
        StartTestSupport.signIn("ana@example.com", "ana-pass");
        // Going offline after signIn leaves the token stored, so the start has an account but
        // cannot reach the server.
        goOffline();

        Robolectric.buildActivity(PreloadActivity.class).setup();

        Intent next = nextStartedActivity();
        assertStarted(MainActivity.class, next);
        // The default of true makes the assertion fail when the extra is missing, not only when it
        // is true.
        assertFalse(next.getBooleanExtra("withInternet", true));
    }

    @Test
    public void startOfflineWithoutTokenShowsNoConnectionThenLogin() {
        goOffline();

        Robolectric.buildActivity(PreloadActivity.class).setup();
        // Idles so that the no-connection dialog posted during start is showing before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(showsText(dialog.getWindow().getDecorView(), app.getString(R.string.no_connection)));
        // The started login activity is awaited only after the dialog is dismissed, the order a
        // user would follow.
        dialog.dismiss();
        assertStarted(LoginActivity.class, nextStartedActivity());
    }

    @Test
    public void welcomePagesShowDotsAndNextLeadsToTheLoginPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WelcomeFragment welcome = welcome(activity);
        ViewPager pager = welcome.mPager;

        // The adapter holds the welcome pages plus the login page: with 6 welcome pages there are
        // 7 items but only 6 dots, since the login page has no dot.
        assertEquals(WelcomeFragment.pageCount + 1, pager.getAdapter().getCount());
        assertEquals(WelcomeFragment.pageCount, welcome.mCirclesLayout.getChildCount());
        // one page per tutorial image: the last but one shows the fifth
        assertEquals(6, WelcomeFragment.pageCount);
        // Pages count from 0, so index pageCount - 1, which is 5, is the last welcome page and
        // holds the next button the test taps; page 4 is the fifth page and shows tutorial5.
        pager.setCurrentItem(WelcomeFragment.pageCount - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View next = null;
        for (Fragment f : welcome.getChildFragmentManager().getFragments()) {
            // Pages are told apart by their page argument, read from each child fragment's
            // arguments.
            if (f instanceof WelcomeFragment.PageFragment && f.getArguments().getInt("page") == WelcomeFragment.pageCount - 1) {
                next = f.getView().findViewById(R.id.next_button);
            }
            if (f instanceof WelcomeFragment.PageFragment && f.getArguments().getInt("page") == 4) {
                assertEquals(R.drawable.tutorial5, shadowOf(((ImageView) f.getView().findViewById(R.id.bg)).getDrawable()).getCreatedFromResId());
            }
        }
        assertEquals(View.VISIBLE, next.getVisibility());
        click(next);

        // After next, the pager stands at index pageCount, the login page that follows the welcome
        // pages.
        assertEquals(WelcomeFragment.pageCount, pager.getCurrentItem());
    }

    @Test
    public void welcomePagesAreSkippedOnceTheTutorialWasShown() {
        SharedPreferencesAPI.putBoolean("tutorialShown", true);

        WelcomeFragment welcome = welcome(Robolectric.buildActivity(LoginActivity.class).setup().get());

        // Only the login page remains, and no dots are drawn.
        assertEquals(1, welcome.mPager.getAdapter().getCount());
        assertEquals(0, welcome.mCirclesLayout.getChildCount());
    }

    @Test
    public void passwordSignInChecksTheFieldsAndShowsTheAuthError() throws IOException {
        LoginFragment login = openLoginPage();

        // The fields are checked in order: an empty email is reported first, then a missing
        // password, and only after that does a request go to the server.
        click(login.signInButton);
        assertEquals(app.getString(R.string.enter_valid_email), error(login.emailInputLayout));

        login.emailInput.setText("ana@example.com");
        click(login.signInButton);
        assertEquals(app.getString(R.string.enter_pass), error(login.passwordInputLayout));

        login.passwordInput.setText("wrong");
        click(login.signInButton);
        // The server refuses the wrong password on another thread, so the error is awaited;
        // afterwards no token may be stored.
        waitFor(() -> app.getString(R.string.auth_error).equals(error(login.passwordInputLayout)));
        assertNull(FensazoTokenObject.getInstance());
    }

    @Test
    public void passwordSignInStoresTheTokenAndGoesToMainActivity() throws IOException {
        LoginFragment login = openLoginPage();
        login.emailInput.setText("ana@example.com");
        login.passwordInput.setText("ana-pass");

        click(login.signInButton);

        // A successful sign-in stores the token, an API_APP_ID of 1, the profile's email, and a
        // cleared skipAuth; the default of -1 makes a missing id fail the check.
        assertStarted(MainActivity.class, nextStartedActivity());
        assertNotNull(FensazoTokenObject.getInstance().getToken());
        assertEquals(1, SharedPreferencesAPI.getInt("API_APP_ID", -1));
        assertEquals("ana@example.com", FensazoProfileObject.getInstance().email);
        assertFalse(FensazoProfileObject.skipAuth);
    }

    @Test
    public void forgotPasswordSendsTheTypedEmailAndShowsTheEmailDialog() throws IOException {
        LoginFragment login = openLoginPage();
        login.emailInput.setText("ana@example.com");

        // The reset request uses the typed email; success shows a dialog with the
        // forgot_pass_email_ok text and leaves no error on the email field.
        click(login.forgotPassText);

        String sent = app.getString(R.string.forgot_pass_email_ok);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sent));
        assertNull(error(login.emailInputLayout));
    }

    @Test
    public void theLoginPageIsTrackedOnceThoughTheAppIsLeftTwice() throws IOException {
        LoginFragment login = openLoginPage();
        // Analytics events for this screen carry an item_name that starts with the screen's name
        // and an underscore; events without a bundle are skipped.
        String screen = app.getString(login.analyticsScreenId) + "_";
        LongSupplier tracked = () -> FirebaseAnalytics.getInstance(app).loggedEvents.stream()
                .filter(e -> e.second != null && String.valueOf(e.second.getString("item_name")).startsWith(screen)).count();
        long before = tracked.getAsLong();

        // Two pause and resume cycles leave the screen and return to it twice, yet the count may
        // grow by only one.
        loginScreen.pause().resume().pause().resume();

        assertEquals(before + 1, tracked.getAsLong());
    }

    @Test
    public void skippingSignInEntersAsGuest() throws IOException {
        LoginFragment login = openLoginPage();

        // Tapping the header skips sign-in: MainActivity starts with FIRST_ENTER set, skipAuth
        // true and no token stored.
        click(login.header);

        assertStarted(MainActivity.class, nextStartedActivity());
        assertTrue(SharedPreferencesAPI.getBoolean("FIRST_ENTER"));
        assertTrue(FensazoProfileObject.skipAuth);
        assertNull(FensazoTokenObject.getInstance());
    }

    @Test
    public void accountKitResultIsBoundOnTheServerAndSignsIn() throws IOException {
        LoginFragment login = openLoginPage();
        // Builds the result that Account Kit hands back, with an access token and its other
        // arguments null or false.
        Intent result = new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                new AccountKitLoginResult(new com.facebook.accountkit.AccessToken("ak-ana"), null, false));

        // Calls onActivityResult directly with the Account Kit request code, as the activity would
        // on return; the server binds the token to an account, whose username is then stored.
        login.onActivityResult(LoginFragment.REQUEST_CODE_ACCOUNT_KIT, Activity.RESULT_OK, result);

        assertStarted(MainActivity.class, nextStartedActivity());
        assertEquals("ana@example.com", FensazoTokenObject.getInstance().getUsername());
    }

    /** Holds the Graph requests the app sends instead of sending them to Facebook's servers. */
    @Implements(GraphRequest.class)
    public static class HeldGraphRequests {
        /**
         * Static, so the test can read the request that a shadowed instance held; only the latest
         * request is kept.
         */
        static GraphRequest last;
        @RealObject private GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            last = request;
            return null;
        }

        /** Answers the held request as Graph "me" would, with the given user fields. */
        static void answer(String fields) throws Exception {
            // Wraps the JSON as both the raw and the parsed body of a GraphResponse with no error,
            // calls the held request's callback, then idles so that what the callback posted runs.
            last.getCallback().onCompleted(new GraphResponse(last, null, fields, new org.json.JSONObject(fields)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @Config(shadows = HeldGraphRequests.class)
    public void facebookResultNeedsTheEmailThenIsBoundOnTheServerAndSignsIn() throws Exception {
        LoginFragment login = openLoginPage();
        // Only public_profile is granted, and the token's user id 7 matches the id in the answers
        // below.
        Set<String> granted = Collections.singleton("public_profile");
        AccessToken token = new AccessToken("fb-ana", app.getString(R.string.facebook_app_id), "7", granted,
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);

        // The first answer carries no email, so the app shows the email-permission error and
        // stores no token.
        login.handleFacebookResult(new LoginResult(token, granted, Collections.<String>emptySet()));
        assertEquals("me", HeldGraphRequests.last.getGraphPath());
        HeldGraphRequests.answer("{\"id\": \"7\", \"name\": \"Ana\"}");
        Dialog noEmail = ShadowDialog.getLatestDialog();
        assertTrue(showsText(noEmail.getWindow().getDecorView(), app.getString(R.string.fb_login_email_permission_error)));
        assertNull(FensazoTokenObject.getInstance());

        // A second result, answered with an email, completes the Facebook path: the server binds
        // the account and the user is signed in.
        login.handleFacebookResult(new LoginResult(token, granted, Collections.<String>emptySet()));
        HeldGraphRequests.answer("{\"id\": \"7\", \"email\": \"ana@example.com\"}");

        assertStarted(MainActivity.class, nextStartedActivity());
        assertEquals("ana@example.com", FensazoTokenObject.getInstance().getUsername());
    }

    @Test
    public void helpLinkOpensTheBrowserWithTheCountryCode() throws IOException {
        LoginFragment login = openLoginPage();
        // The country code is read from the picker's current selection, so the expected URL
        // follows whatever the picker shows.
        String country = login.ccpInput.getSelectedCountryNameCode();

        click(login.helpButton);

        BrowserFragment browser = (BrowserFragment) login.getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.fragments_layout);
        // The expected help URL carries the country code as a query parameter; the browser opens
        // inside the login activity's fragments_layout.
        String url = "http://magazines.example/loginhelp_mobile.php?countryCode=" + country;
        assertEquals(url, shadowOf((WebView) browser.webView).getLastLoadedUrl());
        assertTrue(showsText(browser.toolbar, app.getString(R.string.help_menu_text)));
    }

    @Test
    public void logoutFromTheDrawerAsksThenClearsTheAccount() throws IOException {
        StartTestSupport.signIn("ana@example.com", "ana-pass");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The logout image in the drawer asks first; only the dialog's positive button logs out,
        // which returns to login with the token cleared.
        click(main.findViewById(R.id.logout_image));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertStarted(LoginActivity.class, nextStartedActivity());
        assertNull(FensazoTokenObject.getInstance());
    }
}
