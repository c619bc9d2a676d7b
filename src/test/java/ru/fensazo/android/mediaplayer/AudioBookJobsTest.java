/*
 * Drives the audiobook screen under Robolectric, from loading its parts to playback, the media
 * session, saved positions and the player's bridge callbacks. setUp starts BackendServer, makes
 * every media source last PART_MS, and creates MediaPlaybackService with its binder registered, so
 * the activity binds to this instance. open starts AudioBookActivity with an issue JSON extra and
 * waits for a two-part playlist and a session manager. Tests then act on the player directly,
 * through the session callback, or through bridge methods as the page would, and advance time with
 * idleFor. tearDown releases the database helper so each test's application reopens it.
 */
package ru.fensazo.android.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.core.player.ExoPlayerController;
import com.longtailvideo.jwplayer.events.AdTimeEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.license.storage.LicenseProduct;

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
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ru.fensazo.android.R;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.db.DatabaseManager;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 11: the audiobook screen loads its parts from the backend stand-in and plays them through the
 * JW Player stand-in and the bundled JW parts, mirrored into a media session by MediaPlaybackService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioBookJobsTest.SessionWithMetadata.class, AudioBookJobsTest.ControllerWithMetadata.class})
public class AudioBookJobsTest {
    /**
     * Robolectric has no media session service, so a controller never sees its session's metadata:
     * these shadows keep it per session token as the service would.
     */
    @Implements(MediaSession.class)
    public static class SessionWithMetadata extends ShadowMediaSession {
        /**
         * Static, so it is shared by every session in the run and never cleared here. Keying by
         * token keeps each controller on its own session's latest metadata.
         */
        static final Map<MediaSession.Token, MediaMetadata> metadata = new HashMap<>();
        @RealObject MediaSession session;

        @Implementation
        protected void setMetadata(MediaMetadata data) {
            // Each call replaces the previous entry for this session, so a controller always reads
            // the latest metadata that was set.
            metadata.put(session.getSessionToken(), data);
        }
    }

    @Implements(MediaController.class)
    public static class ControllerWithMetadata extends ShadowMediaController {
        @RealObject MediaController controller;

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            // Returns null for a session that never set metadata.
            return SessionWithMetadata.metadata.get(controller.getSessionToken());
        }
    }

    // Each part's media lasts one second
    private static final int PART_MS = 1000;

    // Robolectric's application, used to build intents and to read notifications and shared
    // preferences.
    private Application app;
    // Created fresh in each setUp. Tests read its sessionManager to check what the service mirrors
    // from the player.
    private MediaPlaybackService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApiSettings.apiUrl = BackendServer.start();
        FensazoApi.reset();
        // Every data source reports 1000 ms of media and no preparation delay, so a part starts at
        // once and ends exactly PART_MS later on the looper clock.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(PART_MS, 0));
        // Only create() runs; the service is then reached by binding, not started.
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Binding to the MediaPlaybackService component yields this instance's binder, so the
        // activity's connection and the test see the same service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // The next test's application opens the database anew
        OpenHelperManager.releaseHelper();
        // Cleared together with the helper, so the next test does not reuse this test's manager.
        DatabaseManager.instance = null;
    }

    // Polls in real time, up to 500 rounds of 10 ms, running due main-looper tasks each round,
    // then asserts. This covers work finished on other threads, such as backend responses.
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // idle() runs only tasks already due and does not move the clock.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idleFor(long ms) {
        // Advances the main looper clock and runs every task due in that span; playback time in
        // these tests passes only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the audiobook of the backend data (issue 1006, two chapters) and waits for its playlist. */
    private AudioBookFragment open(ActivityController<AudioBookActivity>[] holder) throws InterruptedException {
        // Only id and description are set; the screen fetches everything else for issue 1006 from
        // the server.
        IssueObject issue = new IssueObject();
        issue.id = 1006;
        issue.description = "Read by the author";
        return open(new Intent(app, AudioBookActivity.class).putExtra("issue", new Gson().toJson(issue)), holder);
    }

    private AudioBookFragment open(Intent intent, ActivityController<AudioBookActivity>[] holder) throws InterruptedException {
        ActivityController<AudioBookActivity> controller = Robolectric.buildActivity(AudioBookActivity.class, intent).setup();
        // Hands the controller back so a test can drive the activity lifecycle, as the
        // saved-position test does with pause().
        if (holder != null) holder[0] = controller;
        AudioBookFragment fragment = (AudioBookFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragments_layout);
        // Waits for both because the playlist comes from the backend and the session from the
        // service binding, and the two can finish in either order.
        waitFor(() -> fragment.controller.playlist.size() == 2 && service.sessionManager != null);
        return fragment;
    }

    private MediaControllerCompat session() {
        // The controller of the service's own session, which is what a media controller elsewhere
        // would observe.
        return service.sessionManager.getSession().getController();
    }

    /** The callback the session hands its commands to (what the media session service would call). */
    private MediaSessionCompat.Callback sessionCallback() {
        // Reads MediaSessionCompat's private mImpl field and calls its getCallback by reflection;
        // both names must exist in the support library in use.
        Object impl = ReflectionHelpers.getField(service.sessionManager.getSession(), "mImpl");
        return ReflectionHelpers.callInstanceMethod(impl, "getCallback");
    }

    @Test
    public void openingTheAudiobookPlaysItsPartsOneAfterAnother() throws Exception {
        // From the issue screen of an audiobook (content type 4)
        FensazoProfileObject.skipAuth = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fetched synchronously with the current token, so its magazine type can be checked before
        // the screen is built.
        IssueObject issue = FensazoApi.getApiInterface().getIssue(1006, FensazoTokenObject.getCurToken(), 1, 1).execute().body();
        assertEquals(MagazineObject.CONTENT_TYPE_AUDIOBOOK, issue.magazine.getType());
        IssueFragment screen = new IssueFragment();
        screen.putIssueArguments(issue, issue.magazine);
        AndroidUtils.showFragmentWithBackStack(main, screen, false);
        waitFor(() -> screen.getView() != null);
        // Clicking read opens the audiobook screen. Under Robolectric the started intent is only
        // recorded, so the test opens that intent itself below.
        screen.getView().findViewById(R.id.read_button).performClick();
        Intent audiobook = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioBookActivity.class.getName(), audiobook.getComponent().getClassName());

        AudioBookFragment fragment = open(audiobook, null);
        JWPlayerView player = fragment.getPlayer();
        // The player view must be the first child of R.id.container.
        assertSame(player, ((android.view.ViewGroup) fragment.getActivity().findViewById(R.id.container)).getChildAt(0));
        assertEquals("Chapter one", fragment.controller.playlist.get(0).getTitle());
        // One preview per part, matching the two-part playlist.
        assertEquals(2, fragment.previews.getAdapter().getItemCount());

        player.play(true);
        // 10 ms is enough to start playing because media preparation takes no time.
        idleFor(10);
        assertEquals(PlayerState.PLAYING, player.getState());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session().getPlaybackState().getState());
        assertEquals("Chapter one", session().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));

        // 1100 ms passes the first part's end at 1000 ms. The player moves to index 1 and keeps
        // playing, and session metadata and the previews adapter's current item follow it.
        idleFor(PART_MS + 100);
        assertEquals(1, player.getPlaylistIndex());
        assertEquals(PlayerState.PLAYING, player.getState());
        assertEquals("Chapter two", session().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
        assertEquals(1, ((AudioBookController.PreviewsAdapter) fragment.previews.getAdapter()).current);

        // The playback notification is expected under id 0.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull(notification);
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) actions.add(action.title.toString());
        // With the second and last part playing, the notification holds exactly Previous and
        // Pause, in that order.
        assertEquals("[Previous, Pause]", actions.toString());
    }

    @Test
    public void aPartResumesAtItsSavedPositionAndPausingSavesIt() throws Exception {
        // Loads stored positions before any are written, so getOrCreate and save work on the
        // loaded set.
        PlayListItemLastPosition.initFromCache();
        // Saves 400 ms for playlist 1006, item 0, part 0, the first part that open() will play.
        PlayListItemLastPosition saved = PlayListItemLastPosition.getOrCreate(1006, 0, 0);
        saved.position = 400;
        PlayListItemLastPosition.save(saved);
        // another audiobook's part: playlist 100, item 60, part 0
        PlayListItemLastPosition other = PlayListItemLastPosition.getOrCreate(100, 60, 0);
        // A second record under other keys, which must not be the one applied on open.
        other.position = 700;
        PlayListItemLastPosition.save(other);

        ActivityController<AudioBookActivity>[] holder = new ActivityController[1];
        JWPlayerView player = open(holder).getPlayer();
        player.play(true);
        idleFor(10);
        assertEquals(PlayerState.PLAYING, player.getState());
        // Playback starts at the saved 400 ms, and only 10 ms have passed, so the position lies
        // between 400 and 500.
        assertTrue(player.getPosition() >= 400 && player.getPosition() < 500);

        idleFor(200);
        // Pausing the activity is expected to save the current position for the playing part.
        holder[0].pause();
        // Rebuilds the same key from 1006, 0, 0. The row is then read back by that key, cast to
        // int, to compare with where the player stopped.
        long expected = new PlayListItemLastPosition(1006, 0, 0).getKey();
        // 400 ms start plus at least 210 ms of looper time gives 600 or more.
        assertTrue(player.getPosition() >= 600);
        assertEquals(player.getPosition(), PlayListItemLastPosition.getDao().queryForId((int) expected).position);
    }

    @Test
    public void theSessionsControlsReachThePlayer() throws InterruptedException {
        JWPlayerView player = open(null).getPlayer();
        // Taken after open(), once the session exists, so these calls reach the player exactly as
        // external media buttons would.
        MediaSessionCompat.Callback controls = sessionCallback();

        controls.onPlay();
        idleFor(10);
        assertEquals(PlayerState.PLAYING, player.getState());
        controls.onPause();
        idleFor(10);
        assertEquals(PlayerState.PAUSED, player.getState());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session().getPlaybackState().getState());
        // Seeking while paused leaves the position at exactly 300 ms, since no time plays on.
        controls.onSeekTo(300);
        idleFor(10);
        assertEquals(300, player.getPosition());
        // Skipping forward from a paused state lands on index 1 and is expected to resume playing.
        controls.onSkipToNext();
        idleFor(10);
        assertEquals(1, player.getPlaylistIndex());
        assertEquals(PlayerState.PLAYING, player.getState());
        controls.onSkipToPrevious();
        idleFor(10);
        assertEquals(0, player.getPlaylistIndex());
        controls.onStop();
        idleFor(10);
        // Stop takes the player to IDLE rather than PAUSED.
        assertEquals(PlayerState.IDLE, player.getState());
    }

    @Test
    public void playbackStartIsNoCompletionAndBadPageRequestsStayInThePlayer() throws InterruptedException {
        JWPlayerView player = open(null).getPlayer();
        List<Object> heard = new ArrayList<>();
        // Records event names from the controller's own listeners, to check which playback events
        // fire on start.
        player.controller.listeners.add(new ExoPlayerController.PlaybackListener() {
            @Override public void onError(Exception e) { heard.add("error"); }
            @Override public void onPrepared() { heard.add("prepared"); }
            @Override public void onCompleted() { heard.add("completed"); }
        });
        // Ad-time events are recorded as the event objects themselves, so they can be told apart
        // from the name strings.
        player.bridge.adTimeListenersV2.add(heard::add);

        player.play(true);
        idleFor(10);
        assertEquals(PlayerState.PLAYING, player.getState());
        // Starting playback must report prepared but must not count as a completion.
        assertFalse(heard.toString(), heard.contains("completed"));
        assertTrue(heard.toString(), heard.contains("prepared"));

        // The page reports an ad time with no position yet, and asks for a link no installed app opens
        heard.clear();
        player.bridge.onAdTime("{\"tag\":\"preroll\",\"position\":\"\",\"duration\":\"30\"}");
        // With activity checking on, startActivity throws when no installed app can open the
        // intent, so openUri meets that failure here.
        shadowOf(app).checkActivities(true);
        player.linkOpener.openUri("https://example.com/offer");
        idleFor(10);
        // Only the ad-time event is heard: the failed link produced no error or completion event.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0) instanceof AdTimeEvent);
    }

    @Test
    public void bridgeEventsReachRegisteredListenersWithTheirState() throws InterruptedException {
        JWPlayerView player = open(null).getPlayer();
        List<Object> heard = new ArrayList<>();
        player.addOnPauseListener(heard::add);
        player.addOnErrorListenerV2(heard::add);

        // As the page reports them: the state being left, and an error naming a stored exception
        player.bridge.onPause("{\"oldstate\":\"playing\"}");
        Exception cause = new Exception("decoder");
        // Stores an exception under identifier 7, which both error messages below name.
        player.bridge.pendingExceptions.put(7, cause);
        player.bridge.onError("{\"message\":\"failed\",\"exceptionIdentifier\":7}");
        player.bridge.onError("{\"message\":\"again\",\"exceptionIdentifier\":7}");
        idleFor(10);

        // Events arrive in the order sent: the pause, then the two errors.
        assertEquals(PlayerState.PLAYING, heard.get(0));
        assertEquals("failed", ((ErrorEvent) heard.get(1)).getMessage());
        // The first error carries the stored exception.
        assertSame(cause, ((ErrorEvent) heard.get(1)).getException());
        // The second error naming 7 gets none, so a stored exception is handed out only once.
        assertEquals(null, ((ErrorEvent) heard.get(2)).getException());
    }

    @Test
    public void licenceDataFromThePageIsStoredUnderItsProduct() throws InterruptedException {
        JWPlayerView player = open(null).getPlayer();

        // Called as the page would, with product name "ads", a version and a number to keep.
        player.licenseBridge.storeKeyInformation("ads", "8.0", 1900000000L);

        // The number is stored in the "jw_license" preferences under LEGACY_ADS's name; the 0
        // default makes a missing write fail the check.
        assertEquals(1900000000L, app.getSharedPreferences("jw_license", Context.MODE_PRIVATE).getLong(LicenseProduct.LEGACY_ADS.name(), 0));
        // The player's license also now reports LEGACY_ADS, so product "ads" maps to that enum
        // value.
        assertEquals(LicenseProduct.LEGACY_ADS, player.license.getProduct());
    }
}
