// Stand-in for JW Player's JWPlayerView (com.longtailvideo.jwplayer, not served). It plays the part of the SDK's web player: it
// keeps the playlist, the current item and the state, runs playback through the bundled ExoPlayerController (onto the ExoPlayer
// stand-in), takes the controller's events as the page would and reports player events through the bundled PlayerEventBridge,
// where listeners register. The page's other bridges (licence, safe region, links) are held as the page would reach them.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.configuration.Skin;
import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.core.jsbridge.ExternalLinkOpener;
import com.longtailvideo.jwplayer.core.jsbridge.LicenseJsBridge;
import com.longtailvideo.jwplayer.core.jsbridge.PlayerEventBridge;
import com.longtailvideo.jwplayer.core.jsbridge.SafeRegionBridge;
import com.longtailvideo.jwplayer.core.player.ExoPlayerController;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.exoplayer.SourceProvider;
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandler;
import com.longtailvideo.jwplayer.license.LicenseRecord;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.resources.MessageProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Nothing is drawn: the SDK shows its web player in a WebView, while this view adds no children
 * and plays only through the bundled controller.
 */
public class JWPlayerView extends FrameLayout implements EventSink, PlayerCore, LicenseJsBridge.Callbacks, ExoPlayerController.PlaybackListener {
    public static final Pattern TRIGGER = Pattern.compile("triggerEvent\\('(\\w+)', '([^']*)'(?:, (.*))?\\);");

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PlayerEventBridge bridge = new PlayerEventBridge(handler);
    public final ExoPlayerController controller;
    public final LicenseJsBridge licenseBridge;
    public final SafeRegionBridge safeRegionBridge;
    public final ExternalLinkOpener linkOpener;
    public List<PlaylistItem> playlist = new ArrayList<>();
    public int playlistIndex;
    public PlayerState state = PlayerState.IDLE;
    public boolean itemLoaded;
    public float startPosition;
    public boolean backgroundAudio;
    public boolean fullscreen;
    public FullscreenHandler fullscreenHandler;
    public Skin skin;
    public String safeRegion;
    public boolean webPlayerReady;
    public LicenseRecord license;
    public String webPlayerVersion;

    public JWPlayerView(Context context, PlayerConfig config) {
        super(context);
        controller = new ExoPlayerController(handler, new SourceProvider(context), bridge, config, null, new MessageProvider(context), this);
        controller.eventSink = this;
        licenseBridge = new LicenseJsBridge(context);
        licenseBridge.listener = this;
        safeRegionBridge = new SafeRegionBridge(handler);
        safeRegionBridge.player = this;
        linkOpener = new ExternalLinkOpener(context);
    }

    // region Commands

    /** Loads a playlist and makes its first item current; nothing plays until play(true) or playlistItem(int). */
    public void load(List<PlaylistItem> items) {
        if (itemLoaded) stop();
        playlist = items;
        JSONArray json = new JSONArray();
        for (PlaylistItem item : items) json.put(item.toJson());
        bridge.onPlaylist(json.toString());
        selectItem(0);
    }

    public void selectItem(int index) {
        playlistIndex = index;
        try {
            bridge.onPlaylistItem(new JSONObject().put("index", index).put("item", playlist.get(index).toJson()).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void startItem() {
        PlaylistItem item = playlist.get(playlistIndex);
        itemLoaded = true;
        changeState(PlayerState.BUFFERING);
        controller.load(String.valueOf(playlistIndex), item.getFile(), null, null, startPosition);
        controller.setAutoStart(true);
        startPosition = 0;
    }

    /** Makes the item current and plays it. */
    public void playlistItem(int index) {
        if (index < 0 || index >= playlist.size()) return;
        if (itemLoaded) controller.stop();
        itemLoaded = false;
        selectItem(index);
        startItem();
    }

    /**
     * The argument is ignored, so this only starts or resumes, whereas the SDK's play(false)
     * pauses.
     */
    public void play(boolean state) {
        if (playlist.isEmpty()) return;
        if (!itemLoaded) {
            startItem();
        } else if (this.state == PlayerState.PAUSED) {
            controller.resume();
        }
    }

    /**
     * The argument is ignored, so this only pauses, whereas the SDK's pause(false) resumes
     * playback.
     */
    public void pause(boolean state) {
        if (this.state == PlayerState.PLAYING || this.state == PlayerState.BUFFERING) {
            controller.pause();
            changeState(PlayerState.PAUSED);
        }
    }

    public void stop() {
        if (itemLoaded) controller.stop();
        itemLoaded = false;
        changeState(PlayerState.IDLE);
    }

    /** In ms; before the item is loaded it becomes its start position */
    public void seek(long positionMs) {
        if (itemLoaded) controller.setPosition(positionMs / 1000f);
        else startPosition = positionMs / 1000f;
    }

    public long getPosition() {
        return itemLoaded ? controller.getPosition() : (long) (startPosition * 1000);
    }

    public int getPlaylistIndex() {
        return playlistIndex;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * Only stored; here it decides just whether onStop pauses, and no background playback is set
     * up as in the SDK.
     */
    public void setBackgroundAudio(boolean backgroundAudio) {
        this.backgroundAudio = backgroundAudio;
    }

    /**
     * The skin is only stored and never applied to any controls.
     */
    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setFullscreenHandler(FullscreenHandler handler) {
        fullscreenHandler = handler;
        controller.fullscreenHandler = handler;
    }

    /**
     * allowRotation is ignored here, while the SDK uses it to decide whether the device may rotate
     * in fullscreen.
     */
    public void setFullscreen(boolean fullscreen, boolean allowRotation) {
        if (this.fullscreen == fullscreen) return;
        this.fullscreen = fullscreen;
        if (fullscreenHandler != null) {
            if (fullscreen) fullscreenHandler.onFullscreenRequested(); else fullscreenHandler.onFullscreenExitRequested();
        }
        bridge.onFullscreen("{\"fullscreen\":" + fullscreen + "}");
    }

    public void onStart() {
        if (fullscreenHandler != null) fullscreenHandler.onResume();
    }

    /** Without background audio the player pauses */
    public void onStop() {
        if (!backgroundAudio) pause(true);
        if (fullscreenHandler != null) fullscreenHandler.onPause();
    }

    public void onDestroy() {
        controller.release(false);
        itemLoaded = false;
        if (fullscreenHandler != null) fullscreenHandler.onDestroy();
    }

    // endregion

    // region Listeners, registered with the bridge

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) { bridge.addOnPlayListener(listener); }
    public void removeOnPlayListener(VideoPlayerEvents.OnPlayListener listener) { bridge.removeOnPlayListener(listener); }
    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) { bridge.addOnPauseListener(listener); }
    public void removeOnPauseListener(VideoPlayerEvents.OnPauseListener listener) { bridge.removeOnPauseListener(listener); }
    public void addOnBufferListener(VideoPlayerEvents.OnBufferListener listener) { bridge.addOnBufferListener(listener); }
    public void removeOnBufferListener(VideoPlayerEvents.OnBufferListener listener) { bridge.removeOnBufferListener(listener); }
    public void addOnErrorListenerV2(VideoPlayerEvents.OnErrorListenerV2 listener) { bridge.addOnErrorListenerV2(listener); }
    public void removeOnErrorListenerV2(VideoPlayerEvents.OnErrorListenerV2 listener) { bridge.removeOnErrorListenerV2(listener); }
    public void addOnPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener) { bridge.addOnPlaylistListener(listener); }
    public void removeOnPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener) { bridge.removeOnPlaylistListener(listener); }
    public void addOnPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener) { bridge.addOnPlaylistItemListener(listener); }
    public void removeOnPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener) { bridge.removeOnPlaylistItemListener(listener); }
    public void addOnPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener) { bridge.addOnPlaylistCompleteListener(listener); }
    public void removeOnPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener) { bridge.removeOnPlaylistCompleteListener(listener); }
    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) { bridge.addOnFullscreenListener(listener); }
    public void addOnAdPlayListenerV2(AdvertisingEvents.OnAdPlayListenerV2 listener) { bridge.addOnAdPlayListenerV2(listener); }
    public void removeOnAdPlayListenerV2(AdvertisingEvents.OnAdPlayListenerV2 listener) { bridge.removeOnAdPlayListenerV2(listener); }
    public void addOnAdSkippedListenerV2(AdvertisingEvents.OnAdSkippedListenerV2 listener) { bridge.addOnAdSkippedListenerV2(listener); }
    public void removeOnAdSkippedListenerV2(AdvertisingEvents.OnAdSkippedListenerV2 listener) { bridge.removeOnAdSkippedListenerV2(listener); }
    public void addOnAdCompleteListenerV2(AdvertisingEvents.OnAdCompleteListenerV2 listener) { bridge.addOnAdCompleteListenerV2(listener); }
    public void removeOnAdCompleteListenerV2(AdvertisingEvents.OnAdCompleteListenerV2 listener) { bridge.removeOnAdCompleteListenerV2(listener); }
    public void addOnAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) { bridge.addOnAdErrorListener(listener); }
    public void removeOnAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) { bridge.removeOnAdErrorListener(listener); }

    // endregion

    // region The web player's side

    /** Reports a state change to the bridge the way the page does, with the state being left. */
    public void changeState(PlayerState newState) {
        PlayerState oldState = state;
        if (oldState == newState) return;
        state = newState;
        String message = "{\"oldstate\":\"" + oldState.name().toLowerCase(Locale.US) + "\"}";
        switch (newState) {
            case PLAYING: bridge.onPlay(message); break;
            case PAUSED: bridge.onPause(message); break;
            case BUFFERING: bridge.onBuffer(message); break;
            case IDLE: bridge.onIdle(message); break;
            case COMPLETE: bridge.onComplete(message); break;
        }
    }

    /** The item ended: the next one plays, or the playlist is complete. */
    public void onItemComplete() {
        changeState(PlayerState.COMPLETE);
        if (playlistIndex + 1 < playlist.size()) {
            playlistItem(playlistIndex + 1);
        } else {
            itemLoaded = false;
            bridge.onPlaylistComplete("{}");
        }
    }

    @Override
    public void runJavascript(String script) {
        // Only the first triggerEvent call in the script is read and only three event names act on
        // it; every other script is dropped, where the SDK's web player would run it as
        // JavaScript.
        Matcher m = TRIGGER.matcher(script);
        if (!m.find()) return;
        String args = m.group(3);
        switch (m.group(1)) {
            case "stateChange":
                String name = args.replace("'", "").replace("states.", "");
                if (name.equals("COMPLETE")) onItemComplete();
                else changeState(PlayerState.valueOf(name));
                break;
            case "seeked":
                bridge.onSeeked("{}");
                break;
            case "firstFrame":
                bridge.onFirstFrame("{\"loadTime\":" + args + "}");
                break;
        }
    }

    /** The exception is kept under an identifier that the error message carries back to the bridge. */
    @Override
    public void sendError(String itemId, String message, Exception exception) {
        int id = ++bridge.exceptionCount;
        bridge.pendingExceptions.put(id, exception);
        itemLoaded = false;
        state = PlayerState.IDLE;
        try {
            bridge.onError(new JSONObject().put("message", message == null ? "" : message).put("exceptionIdentifier", id).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setSafeRegion(String safeRegion) {
        this.safeRegion = safeRegion;
    }

    @Override
    public void onReady() {
        webPlayerReady = true;
    }

    @Override
    public void onLicenseStored(LicenseRecord info) {
        license = info;
    }

    @Override
    public void onVersionStored(String version) {
        webPlayerVersion = version;
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onCompleted() {
    }

    // endregion
}
