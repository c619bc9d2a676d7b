/*
 * Tests radio playback from end to end: a radio is opened from MainActivity's catalogue, played by
 * RadioService, and paused, resumed and stopped through its notification actions. Other tests
 * cover the error path for a stream that can't be reached, the VKUtil and VKStringJoiner query
 * helpers, and kotlin's LazyKt. setUp creates the service and registers its binder with
 * Robolectric, so a bind from the app reaches this instance. It also clears RadioManager's static
 * fields and subscribes the test to EventBus. onStatus then records every posted status string in
 * order, and the tests compare that sequence.
 */
package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.util.VKStringJoiner;
import com.vk.sdk.util.VKUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.fragment.IssuesFragment;
import ru.fensazo.android.radio.player.PlaybackStatus;
import ru.fensazo.android.radio.player.RadioManager;
import ru.fensazo.android.radio.player.RadioService;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.android.view.SwipeRefreshIssuesList;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 12: a radio opened from the catalogue plays through RadioManager and RadioService (against
 * the backend stand-in), the VK query helpers and kotlin.LazyKt.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {
    /**
     * The stream address that the error test makes the media player reject.
     */
    private static final String STREAM = "http://radio.example/live.mp3";

    /**
     * Filled in posting order by onStatus while the test is registered with EventBus.
     */
    private final List<String> statuses = new ArrayList<>();
    private ServiceController<RadioService> controller;
    private RadioService service;

    /**
     * EventBus delivers every posted String here, which is how RadioService's status changes reach
     * the test.
     */
    @Subscribe
    public void onStatus(String status) {
        statuses.add(status);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is only created; commands reach it later through startCommand or
        // handleCommand.
        controller = Robolectric.buildService(RadioService.class).create();
        service = controller.get();
        // Any bindService call for the RadioService component gets this instance's binder.
        // RadioManager therefore drives the same service the assertions inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioService.class), service.onBind(null));
        // Both static fields are cleared so RadioManager creates itself and binds again rather
        // than keeping a service from an earlier test.
        RadioManager.instance = null;
        RadioManager.radioService = null;
        // Registering last means only statuses posted during the test body are recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this finished test instance from receiving events meant for later
        // tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the Intent behind an action button of the latest foreground notification. Index 0 is
     * the pause or play button and index 1 is stop.
     */
    private Intent action(int index) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent();
    }

    @Test
    public void radioOpenedFromTheCataloguePlaysAndItsNotificationPausesResumesAndStops() throws Exception {
        // Every data source reports a 600000 ms duration and no preparation delay, so playback can
        // start without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Restarts the server, points apiUrl at it and resets FensazoApi so the client is rebuilt
        // with the new address.
        BackendServer.reset();
        ApiSettings.apiUrl = BackendServer.start();
        FensazoApi.reset();
        // A guest may open the backend stand-in's free radio issue 1007
        StartTestSupport.resetStatics();
        // Stored categories decide which drawer items are shown, and the radio item must be
        // visible to be clicked.
        CategoriesResponse.save(FensazoApi.getApiInterface().listCategories("en").execute().body());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentManager fragments = main.get().getSupportFragmentManager();

        main.get().findViewById(R.id.radios_item).performClick();
        StartTestSupport.waitFor(() -> fragments.findFragmentById(R.id.fragments_layout) instanceof IssuesFragment
                && fragments.findFragmentById(R.id.fragments_layout).getView() != null);
        View catalogue = fragments.findFragmentById(R.id.fragments_layout).getView();
        SwipeRefreshIssuesList radios = catalogue.findViewById(R.id.selected_issues_list);
        // The catalogue is measured and laid out on each poll, because rows appear only after a
        // layout pass that follows the data's arrival.
        StartTestSupport.waitFor(() -> {
            catalogue.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            catalogue.layout(0, 0, 480, 800);
            return radios.recyclerView.getChildCount() > 0;
        });
        // Tapping the first radio's cover opens its issue page.
        radios.recyclerView.getChildAt(0).findViewById(R.id.issue_cover_view).performClick();
        StartTestSupport.waitFor(() -> fragments.findFragmentById(R.id.fragments_layout) instanceof IssueFragment
                && fragments.findFragmentById(R.id.fragments_layout).getView() != null);
        // The read button on the issue page starts playback through RadioManager.
        fragments.findFragmentById(R.id.fragments_layout).getView().findViewById(R.id.read_button).performClick();
        StartTestSupport.waitFor(() -> PlaybackStatus.PLAYING.equals(service.getStatus()));
        assertTrue(service.streamUrl.endsWith("stream/1007"));
        assertTrue(service.player.isPlaying());
        assertEquals(555, shadowOf(service).getLastForegroundNotificationId());

        Intent pause = action(0);
        assertEquals(RadioService.ACTION_PAUSE, pause.getAction());
        // Delivers the notification's intent to the service as tapping it would. The start ids 1,
        // 2 and 3 increase with each command.
        controller.withIntent(pause).startCommand(0, 1);
        assertEquals(PlaybackStatus.PAUSED, service.getStatus());
        assertFalse(service.player.isPlaying());

        Intent play = action(0);
        assertEquals(RadioService.ACTION_PLAY, play.getAction());
        controller.withIntent(play).startCommand(0, 2);
        assertEquals(PlaybackStatus.PLAYING, service.getStatus());
        assertTrue(service.player.isPlaying());
        // After playback resumes, the first action turns back into pause.
        assertEquals(RadioService.ACTION_PAUSE, action(0).getAction());

        Intent stop = action(1);
        assertEquals(RadioService.ACTION_STOP, stop.getAction());
        controller.withIntent(stop).startCommand(0, 3);
        assertEquals(PlaybackStatus.STOPPED, service.getStatus());
        // Stopping releases the player, leaving the field null, and leaves the foreground state.
        assertNull(service.player);
        assertTrue(shadowOf(service).isForegroundStopped());

        // The recorded statuses must match this whole sequence in order, with nothing extra.
        assertEquals(Arrays.asList(PlaybackStatus.LOADING, PlaybackStatus.PLAYING, PlaybackStatus.PAUSED,
                PlaybackStatus.PLAYING, PlaybackStatus.STOPPED), statuses);
        // This test built its own activity, so it tears that activity down itself.
        main.pause().stop().destroy();
    }

    @Test
    public void unreachableStreamReportsErrorAndDropsTheNotification() {
        // Setting STREAM as a data source will throw this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("no stream"));

        // The service is driven directly here, without the activity or RadioManager.
        service.handleCommand(STREAM);

        assertEquals(PlaybackStatus.ERROR, service.getStatus());
        assertTrue(shadowOf(service).isForegroundStopped());
        // Only ERROR is posted, with no LOADING status before it.
        assertEquals(Arrays.asList(PlaybackStatus.ERROR), statuses);
    }

    @Test
    public void queryParsingKeepsEmptyValuesAndPaddedSignatures() {
        // Each pair is split at its first '=' only, so the signature keeps its trailing "==".
        // "empty=" maps to an empty value, and "flag", which has no '=', also maps to "".
        Map<String, String> query = VKUtil.explodeQueryString("access_token=abc&sig=x1==&empty=&flag");

        assertEquals("abc", query.get("access_token"));
        assertEquals("x1==", query.get("sig"));
        assertEquals("", query.get("empty"));
        assertEquals("", query.get("flag"));
        // A null query string gives null, not an empty map.
        assertNull(VKUtil.explodeQueryString(null));
    }

    @Test
    public void parametersKeepStringKeyedPairsAndQueryEncodesAttachmentValues() {
        VKApiPhoto first = new VKApiPhoto();
        first.owner_id = 2;
        first.id = 1;
        VKApiPhoto second = new VKApiPhoto();
        second.owner_id = 2;
        second.id = 3;

        // Arguments are read as key and value pairs. The pair keyed by 7 is dropped because its
        // key isn't a String, the pair with a null value is dropped too, and the final "unpaired"
        // key is ignored. Only message and attachments stay, in insertion order.
        VKParameters params = VKUtil.paramsFrom("message", "a b", 7, "dropped", "skipped", null,
                "attachments", new VKAttachments(first, second), "unpaired");

        assertEquals(Arrays.asList("message", "attachments"), new ArrayList<>(params.keySet()));
        // Each photo becomes "photo" plus its owner id, an underscore and its id, and the photos
        // are joined by commas. Without encoding, the space and the comma stay as they are.
        assertEquals("message=a b&attachments=photo2_1,photo2_3", VKStringJoiner.joinParams(params));
        // With encoding turned on, the space becomes %20 and the comma becomes %2C.
        assertEquals("message=a%20b&attachments=photo2_1%2Cphoto2_3", VKStringJoiner.joinParams(params, true));
        // Joining an empty list gives an empty string.
        assertEquals("", VKStringJoiner.join(new ArrayList<String>(), "&"));
    }

    @Test
    public void lazyValueIsComputedOnceInEveryMode() {
        // The same check runs for every thread-safety mode.
        for (LazyThreadSafetyMode mode : LazyThreadSafetyMode.values()) {
            // The one-element array lets the lambda change the call counter.
            int[] calls = {0};
            Lazy<String> lazy = LazyKt.lazy(mode, () -> "value" + (++calls[0]));

            assertFalse(lazy.isInitialized());
            assertEquals("value1", lazy.getValue());
            assertEquals("value1", lazy.getValue());
            assertEquals(1, calls[0]);
        }
        int[] calls = {0};
        // Without a mode, the default lazy also runs its initializer only once.
        Lazy<Integer> lazy = LazyKt.lazy(() -> ++calls[0]);
        assertEquals(Integer.valueOf(1), lazy.getValue());
        assertEquals(Integer.valueOf(1), lazy.getValue());

        // lazyOf wraps a value that is already computed, so it counts as initialized before the
        // first read.
        Lazy<String> ready = LazyKt.lazyOf("ready");
        assertTrue(ready.isInitialized());
        assertEquals("ready", ready.getValue());
    }
}
