/*
 * Robolectric tests that the manifest's application class starts and that its onCreate leaves its
 * effects: the app instance, the analytics strategy, an open database, the Facebook SDK and the
 * stored original app identity. Further tests check that a second start keeps a stored identity,
 * that a search query becomes a tracker hit, and that LoadHandler logs one load event per round of
 * parts. tearDown resets statics through StartTestSupport after every test.
 */
package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import ru.fensazo.android.analytics.LoadHandler;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.db.DatabaseManager;
import ru.fensazo.android.util.analytics.AnalyticsStrategyLatam;
import ru.fensazo.android.util.settings.ApiSettings;

/**
 * Issue 2: the application class named in the manifest starts and its onCreate leaves its effects.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        StartTestSupport.resetStatics();
    }

    @Test
    public void applicationStartsFromTheManifestAndLeavesItsEffects() {
        // Robolectric creates the application from the manifest before each test, so its onCreate
        // has already run here.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FensazoApp);
        assertSame(app, BaseFensazoApp.getInstance());
        assertTrue(BaseFensazoApp.analyticsStrategy instanceof AnalyticsStrategyLatam);
        assertTrue(DatabaseManager.getInstance().getHelper().isOpen());
        assertTrue(FacebookSdk.isInitialized());
        // stored in the SQLite preference table
        assertEquals(Integer.parseInt(ApiSettings.appId), SharedPreferencesAPI.getInt("ORIGINAL_API_APP_ID", -1));
        // The public key is stored the same way under its own key and must equal
        // ApiSettings.publicKey.
        assertEquals(ApiSettings.publicKey, SharedPreferencesAPI.getString("ORIGINAL_PUBLIC_KEY"));
    }

    @Test
    public void storedOriginalIdentityIsKeptOnTheNextStart() {
        // Values stored before a second onCreate must survive it, so onCreate is expected to write
        // the original identity only when none is stored.
        SharedPreferencesAPI.putInt("ORIGINAL_API_APP_ID", 7);
        SharedPreferencesAPI.putString("ORIGINAL_PUBLIC_KEY", "kept-key");

        // Calling onCreate again on the already created application acts as the next start.
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(7, SharedPreferencesAPI.getInt("ORIGINAL_API_APP_ID", -1));
        assertEquals("kept-key", SharedPreferencesAPI.getString("ORIGINAL_PUBLIC_KEY"));
    }

    @Test
    public void analyticsEventMethodsAreSentThroughTheTracker() {
        BaseFensazoApp.Analytics analytics = BaseFensazoApp.getAnalytics();
        Tracker tracker = analytics.getTracker();

        // sendQuery("vogue", 3) must give an event hit with category Search, action Query, label
        // vogue and value 3.
        analytics.sendQuery("vogue", 3);

        // The last recorded hit is the one just sent; &ec, &ea, &el and &ev are the Analytics
        // measurement keys for event category, action, label and value.
        Map<String, String> hit = tracker.sentHits.get(tracker.sentHits.size() - 1);
        assertEquals("Search", hit.get("&ec"));
        assertEquals("Query", hit.get("&ea"));
        assertEquals("vogue", hit.get("&el"));
        assertEquals("3", hit.get("&ev"));
        // The tracker must have been built from the global_tracker XML configuration.
        assertEquals(R.xml.global_tracker, tracker.configResId);
    }

    @Test
    public void loadHandlerReportsOnceWhenTheExpectedPartsHaveLoaded() {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        int before = firebase.loggedEvents.size();
        // The handler expects 2 parts and reports through the strategy's sendLoadEvent; counting
        // from before ignores events logged earlier.
        LoadHandler handler = new LoadHandler(this, 2, BaseFensazoApp.getAnalyticsStrategy()::sendLoadEvent);

        handler.partLoaded();
        // After one part of two, nothing is logged yet.
        assertEquals(before, firebase.loggedEvents.size());
        handler.partLoaded();
        // A third part after the report must not log again, so the total rises by exactly one.
        handler.partLoaded();

        assertEquals(before + 1, firebase.loggedEvents.size());
        Pair<String, Bundle> event = firebase.loggedEvents.get(before);
        assertEquals("load", event.first);

        // reset re-arms the handler, so two more parts log a second load event.
        handler.reset();
        handler.partLoaded();
        handler.partLoaded();
        assertEquals(before + 2, firebase.loggedEvents.size());
    }
}
