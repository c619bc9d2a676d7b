/*
 * Tests DownloadManager's offline issue storage under Robolectric against the local BackendServer,
 * along with push handling and notification cleanup, signed in through the real API. setUp resets
 * the static download maps and network flags, signs in, opens the download database, and registers
 * an IssueProgressReceiver that records progress values and finished ids into the two lists the
 * tests read. network() simulates connectivity changes through the shadow connectivity manager and
 * a broadcast. waitFor polls a condition while idling the main looper, since downloads and HTTP
 * calls run on other threads. Notifications are read back from the shadow NotificationManager by
 * title or by tag and id.
 */
package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.download.FullIssue;
import ru.fensazo.android.api.fcm.FCMAPI;
import ru.fensazo.android.api.fcm.MyFcmListenerService;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.ImageObject;
import ru.fensazo.android.api.object.IssueResponseEx;
import ru.fensazo.android.db.DatabaseManager;
import ru.fensazo.android.db.persistence.FsCache;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.IssueProgressReceiver;
import ru.fensazo.android.util.NotificationUtils;
import ru.fensazo.android.util.RemoveService;
import ru.fensazo.android.util.network.NetworkStateListener;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 4: offline download of an issue, Wi-Fi-only wait and resume, cancel, 403, push and
 * notification cleanup, against the backend stand-in, signed in as ana@example.com (status 0:
 * free issue 1001 is readable, paid issue 1002 is not).
 */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    /**
     * Set in setUp before every test, as notifications is.
     */
    Application app;
    /**
     * The manager that NotificationUtils posts through, so shadowOf on it sees every download and
     * push notification.
     */
    NotificationManager notifications;
    /**
     * Progress percentages broadcast for any issue, in the order they arrive.
     */
    final List<Integer> progress = new ArrayList<>();
    /**
     * Ids of issues whose download finished, appended by the receiver.
     */
    final List<Integer> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test starts the server, resets it and drops the API client, so nothing from an
        // earlier test is kept.
        ApiSettings.apiUrl = BackendServer.start();
        BackendServer.reset();
        FensazoApi.reset();
        SharedPreferencesAPI.initDatabase();
        // The device id the app reports; the push registration tests look for it as the key of the
        // server's device map.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // These flags are statics that outlive a test, so each test begins with them cleared.
        NetworkStateListener.wasConnected = false;
        NetworkStateListener.wasWifiConnected = false;
        // The download maps are statics too, so tasks, progress, active ids and cancel marks from
        // an earlier test are dropped here.
        DownloadManager.downloadTasks.clear();
        DownloadManager.downloadProgress.clear();
        DownloadManager.activeIssueIds.clear();
        DownloadManager.cancelledIds.clear();

        // signed in as the login screen does it
        FensazoTokenObject token = FensazoApi.getApiInterface().login("ana@example.com", "ana-pass").execute().body();
        FensazoTokenObject.save(token);
        FensazoProfileObject.save(FensazoApi.getApiInterface().getUserInfo(token.getToken()).execute().body());
        DownloadManager.initDatabase();

        notifications = NotificationUtils.getInstance().notificationManager;
        // Starts with no notifications, so shown() sees only those posted during this test.
        notifications.cancelAll();
        // Registered on the application, so it hears every issue broadcast for the whole test.
        new IssueProgressReceiver() {
            @Override
            public void onIssueProgress(int id, int p) {
                progress.add(p);
            }

            @Override
            public void onIssueFinished(int id) {
                finished.add(id);
            }
        }.register(app);
    }

    /** Sets which networks are up and broadcasts the change as the system does. */
    void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each NetworkInfo is connected or disconnected as asked, and both are reported as
        // available.
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo m = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // newInstance takes no type name, so WIFI and MOBILE are set by reflection on the field.
        ReflectionHelpers.setField(w, "mTypeName", "WIFI");
        ReflectionHelpers.setField(m, "mTypeName", "MOBILE");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        // Wi-Fi is the active network whenever it is up; with only mobile up, mobile is active,
        // and with neither there is no active network.
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
        // The broadcast and the idle let the app's connectivity receivers react before this method
        // returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of idling plus a 10 ms sleep, about 15 seconds in all; a last idle
        // and check follow, and the assertion message names what was awaited.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(what, condition.getAsBoolean());
    }

    /** Titles of the notifications shown, under any tag. */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // String.valueOf turns a missing title into the text null rather than throwing.
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    boolean shown(String title) {
        return titles().contains(title);
    }

    static List<String> files(IssueResponseEx issue) {
        List<String> urls = new ArrayList<>();
        // Full-size page images and thumbnails together; for issue 1001 the download test expects
        // 8 files.
        for (ImageObject img : issue.getImages(false)) urls.add(img.url);
        for (ImageObject img : issue.getThumbs()) urls.add(img.url);
        return urls;
    }

    IssueResponseEx cached(int id) {
        // Looks through the issues that iterateCachedIssues(true) lists, and returns null when the
        // id is not among them.
        for (IssueResponseEx issue : DownloadManager.iterateCachedIssues(true)) {
            if (issue.issue.id == id) return issue;
        }
        return null;
    }

    void downloadOnWifi() throws InterruptedException {
        network(true, true);
        DownloadManager.downloadIssue(1001, "Sport Week 45");
        // Done only when the complete cache exists and the task has left downloadTasks, so later
        // checks see a finished download.
        waitFor("download finished", () -> DownloadManager.hasIssueCache(1001, true) && !DownloadManager.downloadTasks.containsKey(1001));
    }

    @Test
    public void downloadIssueStoresPagesArticlesAndMarksItOffline() throws Exception {
        downloadOnWifi();

        IssueResponseEx issue = cached(1001);
        assertNotNull("listed by iterateCachedIssues(true)", issue);
        // Each of the 8 page and thumbnail URLs must exist on disk in FsCache.
        assertEquals(8, files(issue).size());
        for (String url : files(issue)) {
            assertTrue(url, FsCache.INSTANCE.exists(app, url));
        }
        FullIssue full = DownloadManager.loadIssueFromCache(1001);
        // The stored issue holds 2 articles, each cached together with its image.
        assertEquals(2, full.articles.items.size());
        for (ArticleObject article : full.articles.items) {
            assertTrue(DownloadManager.isArticleCached(article.id));
            assertTrue(FsCache.INSTANCE.exists(app, article.getImageUrl()));
        }
        waitFor("finish broadcast", () -> finished.contains(1001));
        // A progress value strictly between 0 and 100 shows that intermediate progress was
        // broadcast, not only the start and the end.
        assertTrue(progress.stream().anyMatch(p -> p > 0 && p < 100));
        // The progress notification is replaced by the finished one: the downloaded title shows,
        // and the downloading title is gone.
        assertTrue(titles().toString(), shown("Downloaded: Sport Week 45"));
        assertFalse(shown("Downloading Sport Week 45"));
    }

    @Test
    public void deleteIssueCacheRemovesRowFilesAndArticles() throws Exception {
        downloadOnWifi();
        // The page URLs are read before deleting, since cached() returns null afterwards.
        List<ImageObject> pages = cached(1001).getImages(false);

        DownloadManager.deleteIssueCache(1001);

        // hasIssueCache with false also finds a partial cache, so this checks that nothing of the
        // issue remains; article 5001 belongs to the deleted issue.
        assertFalse(DownloadManager.hasIssueCache(1001, false));
        assertNull(cached(1001));
        for (ImageObject page : pages) {
            assertFalse(page.url, FsCache.INSTANCE.exists(app, page.url));
        }
        assertFalse(DownloadManager.isArticleCached(5001));
    }

    @Test
    public void downloadOnMobileWaitsForWifiAndResumesWhenItComesBack() throws Exception {
        network(false, true);
        DownloadManager.downloadIssue(1001, "Sport Week 45");
        waitFor("waiting for Wi-Fi", () -> shown("Waiting for Wi-Fi to continue the download"));
        assertTrue(DownloadManager.downloadTasks.containsKey(1001));
        // While waiting, the issue has a partial cache: it is found with false but not yet with
        // true.
        assertTrue(DownloadManager.hasIssueCache(1001, false));
        assertFalse(DownloadManager.hasIssueCache(1001, true));

        network(true, true);
        // Advances the looper clock by two seconds so that a resume the app schedules after the
        // network change can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("resumed and finished", () -> DownloadManager.hasIssueCache(1001, true));
        waitFor("finished notification", () -> shown("Downloaded: Sport Week 45"));
    }

    @Test
    public void paidDownloadDoesNotWaitForWifi() throws Exception {
        network(false, true);
        // With the flag set to true, the download completes on mobile data alone.
        DownloadManager.downloadIssueWithFlag(1001, true, "Sport Week 45");
        waitFor("finished on mobile data", () -> DownloadManager.hasIssueCache(1001, true));
    }

    @Test
    public void cancelledDownloadRemovesWhatItStored() throws Exception {
        network(false, true);
        DownloadManager.downloadIssue(1001, "Sport Week 45");
        waitFor("waiting for Wi-Fi", () -> shown("Waiting for Wi-Fi to continue the download"));

        // The cancel mark is set while the task waits; bringing Wi-Fi back resumes the task, and
        // the resumed task finds the mark.
        DownloadManager.markCancelled(1001);
        network(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        waitFor("cancel notification", () -> shown("Download cancelled: Sport Week 45"));
        // After cancelling, nothing is cached, the mark is cleared and the task is gone.
        assertFalse(DownloadManager.hasIssueCache(1001, false));
        assertFalse(DownloadManager.isCancelled(1001));
        assertFalse(DownloadManager.downloadTasks.containsKey(1001));
    }

    @Test
    public void issueWithoutAccessGives403AndStoresNothing() throws Exception {
        network(true, true);
        // The signed-in account has no access to paid issue 1002, so the server refuses it with
        // 403.
        DownloadManager.downloadIssue(1002, "Sport Week 46");
        waitFor("failure notification", () -> shown("Download failed"));
        assertFalse(DownloadManager.hasIssueCache(1002, false));
        assertFalse(DownloadManager.downloadTasks.containsKey(1002));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The reader's load path gets the same refusal: onError receives a throwable whose cause's
        // message is the status 403.
        DownloadManager.loadIssueForActivity(1002, activity, new DownloadManager.Callback<FullIssue>() {
            @Override
            public void onSuccess(FullIssue result) {
            }

            @Override
            public void onError(Throwable cause) {
                error.set(cause);
            }
        });
        waitFor("reader load refused", () -> error.get() != null);
        assertEquals("403", error.get().getCause().getMessage());
    }

    @Test
    public void fileTheServerAnswersWithAnErrorIsNotCached() {
        // The server has no file at this path and answers with an error status, so neither
        // download method may cache anything for it.
        String url = ApiSettings.apiUrl + "missing/page_h.jpg";
        assertThrows(IOException.class, () -> DownloadManager.downloadFile(url));
        assertThrows(IOException.class, () -> DownloadManager.downloadImage(url));
        assertFalse(FsCache.INSTANCE.exists(app, url));
    }

    @Test
    public void cachedFileBelongsToTheProfileThatStoredIt() throws Exception {
        String url = ApiSettings.apiUrl + "img/page/1001_1_h.jpg";
        // Downloaded while the first account is signed in.
        File anasFile = DownloadManager.downloadFile(url);
        assertTrue(FsCache.INSTANCE.exists(app, url));

        // another user signs in on the same device
        FensazoTokenObject token = FensazoApi.getApiInterface().login("max@example.com", "max-pass").execute().body();
        FensazoTokenObject.save(token);
        FensazoProfileObject.save(FensazoApi.getApiInterface().getUserInfo(token.getToken()).execute().body());

        // After a second account signs in, the URL is not cached for it, a new download gives a
        // different file, and the first account's file stays on disk.
        assertFalse(FsCache.INSTANCE.exists(app, url));
        assertNotEquals(anasFile, DownloadManager.downloadFile(url));
        assertTrue(anasFile.exists());
    }

    @Test
    public void articleAtTheHeadOfTheQueueIsQueued() {
        // Queue membership follows add and remove for article 5001.
        DownloadManager.addToQueue(5001);
        assertTrue(DownloadManager.isQueued(5001));
        DownloadManager.removeFromQueue(5001);
        assertFalse(DownloadManager.isQueued(5001));
    }

    @Test
    public void databaseIsOpenAgainWhenTheAppStartsAfterTerminating() {
        // After onTerminate, the next onCreate must leave the database helper open.
        app.onTerminate();
        app.onCreate();
        assertTrue(DatabaseManager.getInstance().getHelper().isOpen());
    }

    @SuppressWarnings("unchecked")
    static Map<String, JsonObject> devices() throws Exception {
        // devices is a private static map on BackendServer, keyed by device id and holding the
        // JSON each registration sent; it is read by reflection.
        Field f = BackendServer.class.getDeclaredField("devices");
        f.setAccessible(true);
        return (Map<String, JsonObject>) f.get(null);
    }

    @Test
    public void newPushTokenIsRegisteredWithTheServer() throws Exception {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // The new FCM token is sent to the server in the background, so its arrival is awaited.
        service.onNewToken("token-1");

        waitFor("push.register-device", () -> {
            // A reflection error counts as not yet registered, which keeps the poll going until
            // waitFor gives up.
            try {
                return devices().containsKey("device-1");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("token-1", devices().get("device-1").get("device_token").getAsString());
        // The registration carries the token and the signed-in user's id, 101 on the server, and
        // the token is also kept in preferences.
        assertEquals(101, devices().get("device-1").get("user").getAsInt());
        assertEquals("token-1", SharedPreferencesAPI.getString("pushToken"));
    }

    static RemoteMessage message(String from, String type, String... data) {
        // The bundle uses the keys RemoteMessage reads: sender, message id, type, and notification
        // title and body, the last three derived from type.
        Bundle b = new Bundle();
        b.putString("from", from);
        b.putString("google.message_id", "m-" + type);
        b.putString("type", type);
        b.putString("gcm.notification.title", "Title " + type);
        b.putString("gcm.notification.body", "Body " + type);
        // The remaining arguments are read as key and value pairs, so data must have an even
        // length.
        for (int i = 0; i < data.length; i += 2) b.putString(data[i], data[i + 1]);
        return new RemoteMessage(b);
    }

    Intent pushIntent() {
        // Push notifications are posted under the tag made of the package name plus _pushes, with
        // id 100, so each new push replaces the previous one and this returns the latest.
        Notification n = shadowOf(notifications).getNotification(app.getPackageName() + "_pushes", 100);
        assertNotNull(n);
        // The intent saved in the notification's PendingIntent, the one a tap would deliver.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessageShowsNotificationThatOpensTheApp() throws Exception {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();

        // A kzissue push maps id to pushIssueId and copies the type, message id, title and body
        // into the intent for MainActivity.
        service.onMessageReceived(message("12345", "kzissue", "id", "1001"));
        Intent intent = pushIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("kzissue", intent.getStringExtra("fromPush"));
        assertEquals("m-kzissue", intent.getStringExtra("pushId"));
        assertEquals("1001", intent.getStringExtra("pushIssueId"));
        assertEquals("Title kzissue", intent.getStringExtra("title"));
        assertEquals("Body kzissue", intent.getStringExtra("body"));

        // For kzarticle, id becomes pushArticleId and issue_id becomes pushIssueId.
        service.onMessageReceived(message("12345", "kzarticle", "id", "5001", "issue_id", "1001"));
        intent = pushIntent();
        assertEquals("5001", intent.getStringExtra("pushArticleId"));
        assertEquals("1001", intent.getStringExtra("pushIssueId"));

        // For kzurl, the url extra is passed on, and the notification shows the push title.
        service.onMessageReceived(message("12345", "kzurl", "url", "http://example.com/x"));
        intent = pushIntent();
        assertEquals("http://example.com/x", intent.getStringExtra("url"));
        assertEquals("Title kzurl", String.valueOf(shadowOf(notifications)
                .getNotification(app.getPackageName() + "_pushes", 100).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void pushForTopicNotAllowedIsDropped() throws Exception {
        // Forces a token refresh, which also stores the allowed topics under gcmAllowedTopics; the
        // service then filters incoming messages by them.
        FCMAPI.refreshPushToken(true);
        waitFor("push.topics stored", () -> SharedPreferencesAPI.getString("gcmAllowedTopics") != null);
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();

        // A message from a topic not on the stored list posts no notification, while one from the
        // news topic is shown.
        service.onMessageReceived(message("/topics/sport", "kzissue", "id", "1001"));
        assertNull(shadowOf(notifications).getNotification(app.getPackageName() + "_pushes", 100));

        service.onMessageReceived(message("/topics/news", "kzissue", "id", "1001"));
        assertEquals("1001", pushIntent().getStringExtra("pushIssueId"));
    }

    @Test
    public void logoutUnregistersTheDevice() throws Exception {
        // The device must be registered first so that its unregistering can be observed.
        FCMAPI.refreshPushToken(true);
        waitFor("registered", () -> {
            try {
                return devices().containsKey("device-1");
            } catch (Exception e) {
                return false;
            }
        });

        try {
            // Logs out with a null argument; the device must then leave the server's map, and the
            // push token must be removed from preferences.
            AndroidUtils.logout(null);
        } catch (NoClassDefFoundError e) {
            // Facebook LoginManager needs androidx.browser, which no served repository has here;
            // it runs after the device is unregistered.
        }

        waitFor("push.unregister-device", () -> {
            try {
                return !devices().containsKey("device-1");
            } catch (Exception e) {
                return false;
            }
        });
        assertNull(SharedPreferencesAPI.getString("pushToken"));
    }

    @Test
    public void removingTheTaskCancelsDownloadNotifications() {
        NotificationUtils utils = NotificationUtils.getInstance();
        // Download notifications use the package name as their tag; registering the id lets the
        // task-removed service cancel the notification.
        int id = utils.showNotificationWithId("Downloading Sport Week 45", 1001);
        utils.registerNotification(id);
        assertNotNull(shadowOf(notifications).getNotification(app.getPackageName(), id));

        RemoveService service = Robolectric.buildService(RemoveService.class).create().get();
        // onTaskRemoved is called directly, as when the app's task is removed from recents; the
        // registered download notification must then be gone.
        service.onTaskRemoved(new Intent());

        assertNull(shadowOf(notifications).getNotification(app.getPackageName(), id));
    }
}
