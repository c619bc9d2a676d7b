package ru.fensazo.android.mediaplayer;

import static org.junit.Assert.assertEquals;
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
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.gson.Gson;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.license.storage.LicenseProduct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.fensazo.android.R;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 11: the audiobook screen loads its parts from the backend stand-in and plays them through the
 * JW Player stand-in and the bundled JW parts, mirrored into a media session by MediaPlaybackService.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioBookJobsTest {
    // Each part's media lasts one second
    private static final int PART_MS = 1000;

    private Application app;
    private MediaPlaybackService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApiSettings.apiUrl = BackendServer.start();
        FensazoApi.reset();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(PART_MS, 0));
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the audiobook of the backend data (issue 1006, two chapters) and waits for its playlist. */
    private AudioBookFragment open(ActivityController<AudioBookActivity>[] holder) throws InterruptedException {
        IssueObject issue = new IssueObject();
        issue.id = 1006;
        issue.description = "Read by the author";
        Intent intent = new Intent(app, AudioBookActivity.class).putExtra("issue", new Gson().toJson(issue));
        ActivityController<AudioBookActivity> controller = Robolectric.buildActivity(AudioBookActivity.class, intent).setup();
        if (holder != null) holder[0] = controller;
        AudioBookFragment fragment = (AudioBookFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragments_layout);
        waitFor(() -> fragment.controller.playlist.size() == 2 && service.sessionManager != null);
        return fragment;
    }

    private MediaControllerCompat session() {
        return service.sessionManager.getSession().getController();
    }

    @Test
    public void openingTheAudiobookPlaysItsPartsOneAfterAnother() throws InterruptedException {
        AudioBookFragment fragment = open(null);
        JWPlayerView player = fragment.getPlayer();
        assertSame(player, ((android.view.ViewGroup) fragment.getActivity().findViewById(R.id.container)).getChildAt(0));
        assertEquals("Chapter one", fragment.controller.playlist.get(0).j());
        assertEquals(2, fragment.previews.getAdapter().getItemCount());

        player.a(true);
        idleFor(10);
        assertEquals(PlayerState.PLAYING, player.getState());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session().getPlaybackState().getState());
        assertEquals("Chapter one", session().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));

        idleFor(PART_MS + 100);
        assertEquals(1, player.getPlaylistIndex());
        assertEquals(PlayerState.PLAYING, player.getState());
        assertEquals("Chapter two", session().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
        assertEquals(1, ((AudioBookController.PreviewsAdapter) fragment.previews.getAdapter()).current);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull(notification);
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) actions.add(action.title.toString());
        assertEquals("[Previous, Pause]", actions.toString());
    }

    @Test
    public void aPartResumesAtItsSavedPositionAndPausingSavesIt() throws Exception {
        PlayListItemLastPosition.initFromCache();
        PlayListItemLastPosition saved = PlayListItemLastPosition.getOrCreate(1006, 0, 0);
        saved.position = 400;
        PlayListItemLastPosition.save(saved);

        ActivityController<AudioBookActivity>[] holder = new ActivityController[1];
        JWPlayerView player = open(holder).getPlayer();
        player.a(true);
        idleFor(10);
        assertEquals(PlayerState.PLAYING, player.getState());
        assertTrue(player.getPosition() >= 400 && player.getPosition() < 500);

        idleFor(200);
        holder[0].pause();
        long expected = new PlayListItemLastPosition(1006, 0, 0).getKey();
        assertTrue(player.getPosition() >= 600);
        assertEquals(player.getPosition(), PlayListItemLastPosition.getDao().queryForId((int) expected).position);
    }

    @Test
    public void theSessionsControlsReachThePlayer() throws InterruptedException {
        JWPlayerView player = open(null).getPlayer();
        MediaControllerCompat.TransportControls controls = session().getTransportControls();

        controls.play();
        idleFor(10);
        assertEquals(PlayerState.PLAYING, player.getState());
        controls.pause();
        idleFor(10);
        assertEquals(PlayerState.PAUSED, player.getState());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session().getPlaybackState().getState());
        controls.seekTo(300);
        idleFor(10);
        assertEquals(300, player.getPosition());
        controls.skipToNext();
        idleFor(10);
        assertEquals(1, player.getPlaylistIndex());
        assertEquals(PlayerState.PLAYING, player.getState());
        controls.skipToPrevious();
        idleFor(10);
        assertEquals(0, player.getPlaylistIndex());
        controls.stop();
        idleFor(10);
        assertEquals(PlayerState.IDLE, player.getState());
    }

    @Test
    public void bridgeEventsReachRegisteredListenersWithTheirState() throws InterruptedException {
        JWPlayerView player = open(null).getPlayer();
        List<Object> heard = new ArrayList<>();
        player.a((VideoPlayerEvents.OnPauseListener) heard::add);
        player.a((VideoPlayerEvents.OnErrorListenerV2) heard::add);

        // As the page reports them: the state being left, and an error naming a stored exception
        player.bridge.onPause("{\"oldstate\":\"playing\"}");
        Exception cause = new Exception("decoder");
        player.bridge.pendingExceptions.put(7, cause);
        player.bridge.onError("{\"message\":\"failed\",\"exceptionIdentifier\":7}");
        player.bridge.onError("{\"message\":\"again\",\"exceptionIdentifier\":7}");
        idleFor(10);

        assertEquals(PlayerState.PLAYING, heard.get(0));
        assertEquals("failed", ((ErrorEvent) heard.get(1)).getMessage());
        assertSame(cause, ((ErrorEvent) heard.get(1)).getException());
        assertEquals(null, ((ErrorEvent) heard.get(2)).getException());
    }

    @Test
    public void licenceDataFromThePageIsStoredUnderItsProduct() throws InterruptedException {
        JWPlayerView player = open(null).getPlayer();

        player.licenseBridge.storeKeyInformation("ads", "8.0", 1900000000L);

        assertEquals(1900000000L, app.getSharedPreferences("jw_license", Context.MODE_PRIVATE).getLong(LicenseProduct.LEGACY_ADS.name(), 0));
        assertEquals(LicenseProduct.LEGACY_ADS, player.license.getProduct());
    }
}
