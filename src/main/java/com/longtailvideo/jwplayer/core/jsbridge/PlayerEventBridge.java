/*
 * Turns player events that JavaScript running in a WebView reports through @JavascriptInterface
 * calls into callbacks for Java listeners, and keeps one registry of listener sets for every event
 * kind. Each onX entry point receives a JSON string and parses it with org.json, with the
 * PlayerState helpers at the bottom of the class, or with EventParser. It then posts a dispatch
 * object, built with this bridge and the parsed values, to the shared Handler, so delivery runs on
 * that Handler's thread in posting order. Parse failures are printed and the event is dropped.
 * Most ad entry points post two dispatches per call, one built from a few tag fields and one from
 * the full parsed event. The public pendingExceptions map links Java exceptions to errors that
 * JavaScript later reports by integer identifier.
 */
package com.longtailvideo.jwplayer.core.jsbridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.utils.MediaItemProcessor;
import com.longtailvideo.jwplayer.utils.TimeParser;
import com.longtailvideo.jwplayer.events.AdClickEvent;
import com.longtailvideo.jwplayer.events.AdCompanionEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdPauseEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.AdTimeEvent;
import com.longtailvideo.jwplayer.events.BufferChangeEvent;
import com.longtailvideo.jwplayer.events.ControlsEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.RelatedCloseEvent;
import com.longtailvideo.jwplayer.events.RelatedOpenEvent;
import com.longtailvideo.jwplayer.events.RelatedPlayEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.adaptive.VisualQuality;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.meta.Metadata;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdClickEventDispatch;
import unnamed.AdClickTagDispatch;
import unnamed.AdCompanionsDispatch;
import unnamed.AdCompleteEventDispatch;
import unnamed.AdCompleteTagDispatch;
import unnamed.AdErrorDispatch;
import unnamed.AdImpressionEventDispatch;
import unnamed.AdImpressionTagDispatch;
import unnamed.AdPauseEventDispatch;
import unnamed.AdPauseTagDispatch;
import unnamed.AdPlayEventDispatch;
import unnamed.AdPlayTagDispatch;
import unnamed.AdRequestEventDispatch;
import unnamed.AdRequestTagDispatch;
import unnamed.AdSkippedEventDispatch;
import unnamed.AdSkippedTagDispatch;
import unnamed.AdStartedDispatch;
import unnamed.AdTimeEventDispatch;
import unnamed.AdTimeTagDispatch;
import unnamed.AudioTrackChangedDispatch;
import unnamed.AudioTracksDispatch;
import unnamed.BeforeCompleteDispatch;
import unnamed.BeforePlayDispatch;
import unnamed.BufferChangeDispatch;
import unnamed.BufferStateDispatch;
import unnamed.CaptionsChangedDispatch;
import unnamed.CaptionsListDispatch;
import unnamed.CompleteDispatch;
import unnamed.ControlsDispatch;
import unnamed.DisplayClickDispatch;
import unnamed.ErrorEventDispatch;
import unnamed.ErrorMessageDispatch;
import unnamed.FirstFrameDispatch;
import unnamed.FullscreenDispatch;
import unnamed.IdleStateDispatch;
import unnamed.LevelsChangedDispatch;
import unnamed.LevelsDispatch;
import unnamed.MetaDispatch;
import unnamed.MuteDispatch;
import unnamed.PauseStateDispatch;
import unnamed.PlayDispatch;
import unnamed.PlaylistCompleteDispatch;
import unnamed.PlaylistDispatch;
import unnamed.PlaylistItemDispatch;
import unnamed.RelatedCloseDispatch;
import unnamed.RelatedOpenDispatch;
import unnamed.RelatedPlayDispatch;
import unnamed.SeekDispatch;
import unnamed.SeekedDispatch;
import unnamed.SetupErrorDispatch;
import unnamed.TimeDispatch;
import unnamed.VisualQualityDispatch;

/**
 * Holds all listener sets and is passed as the first argument to every dispatch object, so every
 * posted dispatch works with this same instance. The add and remove methods only change the sets,
 * and the onX methods only parse and post.
 */
public final class PlayerEventBridge implements ListenerRegistry {

    /**
     * Every event posting method goes through this Handler without a null check, so it must be set
     * before JavaScript can call in; a null value makes each of those methods throw
     * NullPointerException.
     */
    public Handler handler;

    /**
     * Takes the Handler whose thread will run every posted dispatch; with a main-thread Handler,
     * listener code runs on the UI thread rather than on the thread JavaScript called in on.
     */
    public PlayerEventBridge(Handler handler) {
        this.handler = handler;
    }

    /* Start player event listener collections */
    public CopyOnWriteArraySet<VideoPlayerEvents.OnSetupErrorListener> setupErrorListeners = new CopyOnWriteArraySet<>();
    /**
     * Every set is a CopyOnWriteArraySet, so adding or removing a listener from one thread does
     * not disturb an iteration over a snapshot on another thread. Adding the same listener twice
     * keeps a single entry, because set semantics rely on equals.
     */
    public CopyOnWriteArraySet<VideoPlayerEvents.OnPlaylistListener> playlistListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnPlaylistItemListener> playlistItemListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnPlayListener> playListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnPauseListener> pauseListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnBufferListener> bufferListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnIdleListener> idleListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnErrorListener> errorListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnErrorListenerV2> errorListenersV2 = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnSeekListener> seekListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnTimeListener> timeListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnQualityLevelsListener> qualityLevelsListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnQualityChangeListener> qualityChangeListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnLevelsListener> levelsListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnLevelsChangedListener> levelsChangedListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnVisualQualityListener> visualQualityListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnAudioTracksListener> audioTracksListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnAudioTrackChangeListener> audioTrackChangeListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnAudioTrackChangedListener> audioTrackChangedListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnMuteListener> muteListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnCaptionsListListener> captionsListListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnCaptionsChangeListener> captionsChangeListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnCaptionsChangedListener> captionsChangedListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdClickListener> adClickListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdCompleteListener> adCompleteListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdSkippedListener> adSkippedListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdErrorListener> adErrorListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdImpressionListener> adImpressionListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdTimeListener> adTimeListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdPauseListener> adPauseListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdPlayListener> adPlayListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnMetaListener> metaListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnPlaylistCompleteListener> playlistCompleteListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnCompleteListener> completeListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnBeforePlayListener> beforePlayListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnBeforeCompleteListener> beforeCompleteListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnFirstFrameListener> firstFrameListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnSeekedListener> seekedListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnDisplayClickListener> displayClickListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdRequestListener> adRequestListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdStartedListener> adStartedListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnRelatedOpenListener> relatedOpenListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnRelatedCloseListener> relatedCloseListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnRelatedPlayListener> relatedPlayListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdClickListenerV2> adClickListenersV2 = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdImpressionListenerV2> adImpressionListenersV2 = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdCompleteListenerV2> adCompleteListenersV2 = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdSkippedListenerV2> adSkippedListenersV2 = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdRequestListenerV2> adRequestListenersV2 = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdTimeListenerV2> adTimeListenersV2 = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdPauseListenerV2> adPauseListenersV2 = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdPlayListenerV2> adPlayListenersV2 = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnControlsListener> controlsListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<VideoPlayerEvents.OnBufferChangeListener> bufferChangeListeners = new CopyOnWriteArraySet<>();
    public CopyOnWriteArraySet<AdvertisingEvents.OnAdCompanionsListener> adCompanionsListeners = new CopyOnWriteArraySet<>();
    /* End player event listener collections */

    public int exceptionCount = 0;
    // Exceptions keyed by the identifier that the JavaScript side reports back in onError
    public Map<Integer, Exception> pendingExceptions = new HashMap<>();

    /**
     * Posts the plain message dispatch before the ErrorEvent dispatch; a Handler runs posts made
     * this way in the order they were queued, so message-only listeners get each error first. The
     * exception may be null, as it is whenever onError receives no identifier or an identifier
     * that is absent from pendingExceptions.
     */
    @Override
    public final void reportError(String message, Exception exception) {
        handler.post(new ErrorMessageDispatch(this, message));
        final ErrorEvent errorEvent = new ErrorEvent(message, exception);
        handler.post(new ErrorEventDispatch(this, errorEvent));
    }

    /**
     * Registration is a plain set insert; a listener already present is left as it is and stays
     * registered once.
     */
    @Override
    public final void addOnAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener) {
        this.adCompleteListeners.add(listener);
    }

    @Override
    public final boolean removeOnAdCompleteListenerV2(AdvertisingEvents.OnAdCompleteListenerV2 listener) {
        return this.adCompleteListenersV2.remove(listener);
    }

    @Override
    public final void addOnAdCompleteListenerV2(AdvertisingEvents.OnAdCompleteListenerV2 listener) {
        this.adCompleteListenersV2.add(listener);
    }

    @Override
    public final void addOnAdSkippedListener(AdvertisingEvents.OnAdSkippedListener listener) {
        this.adSkippedListeners.add(listener);
    }

    @Override
    public final void addOnAdSkippedListenerV2(AdvertisingEvents.OnAdSkippedListenerV2 listener) {
        this.adSkippedListenersV2.add(listener);
    }

    @Override
    public final boolean removeOnAdSkippedListenerV2(AdvertisingEvents.OnAdSkippedListenerV2 listener) {
        return this.adSkippedListenersV2.remove(listener);
    }

    @Override
    public final void addOnAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) {
        this.adErrorListeners.add(listener);
    }

    @Override
    public final boolean removeOnAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) {
        return this.adErrorListeners.remove(listener);
    }

    @Override
    public final void addOnAdTimeListener(AdvertisingEvents.OnAdTimeListener listener) {
        this.adTimeListeners.add(listener);
    }

    @Override
    public final boolean removeOnAdPlayListenerV2(AdvertisingEvents.OnAdPlayListenerV2 listener) {
        return this.adPlayListenersV2.remove(listener);
    }

    @Override
    public final void addOnAdPlayListenerV2(AdvertisingEvents.OnAdPlayListenerV2 listener) {
        this.adPlayListenersV2.add(listener);
    }

    /**
     * Posts metadata that has already been built; onMeta calls this after parsing, and because it
     * is public, Java code can post Metadata through the same Handler path.
     */
    public final void dispatchMeta(Metadata meta) {
        handler.post(new MetaDispatch(this, meta));
    }

    @JavascriptInterface
    public final void onSetupError(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final String msg = jsonData.getString("message");

            handler.post(new SetupErrorDispatch(this, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addOnSetupErrorListener(VideoPlayerEvents.OnSetupErrorListener listener) {
        this.setupErrorListeners.add(listener);
    }

    @JavascriptInterface
    public final void onPlaylist(String message) {
        final List<PlaylistItem> playlist = PlaylistItem.listFromString(message);
        for (PlaylistItem item : playlist) {
            MediaItemProcessor.processItem(item);
        }
        handler.post(new PlaylistDispatch(this, playlist));
    }

    @Override
    public final boolean removeOnPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener) {
        return this.playlistListeners.remove(listener);
    }

    @Override
    public final void addOnPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener) {
        this.playlistListeners.add(listener);
    }

    @JavascriptInterface
    public final void onPlaylistItem(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);

            final int index = jsonData.getInt("index");

            PlaylistItem playlistItem = PlaylistItem.fromJson(jsonData.getJSONObject("item"));

            MediaItemProcessor.processItem(playlistItem);

            handler.post(new PlaylistItemDispatch(this, index, playlistItem));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addOnPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener) {
        this.playlistItemListeners.add(listener);
    }

    @Override
    public final boolean removeOnPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener) {
        return this.playlistItemListeners.remove(listener);
    }

    @JavascriptInterface
    public final void onPlay(String message) {
        try {
            PlayerState oldState = parsePlayerState(message);
            handler.post(new PlayDispatch(this, oldState));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean removeOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        return this.playListeners.remove(listener);
    }

    @Override
    public final void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        this.playListeners.add(listener);
    }

    @JavascriptInterface
    public final void onPause(String message) {
        try {
            PlayerState oldState = parsePlayerState(message);
            handler.post(new PauseStateDispatch(this, oldState));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean removeOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        return this.pauseListeners.remove(listener);
    }

    @Override
    public final void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        this.pauseListeners.add(listener);
    }

    @JavascriptInterface
    public final void onBuffer(String message) {
        try {
            PlayerState oldState = parsePlayerState(message);
            handler.post(new BufferStateDispatch(this, oldState));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean removeOnBufferListener(VideoPlayerEvents.OnBufferListener listener) {
        return this.bufferListeners.remove(listener);
    }

    @Override
    public final void addOnBufferListener(VideoPlayerEvents.OnBufferListener listener) {
        this.bufferListeners.add(listener);
    }

    @JavascriptInterface
    public final void onIdle(String message) {
        try {
            PlayerState oldState = parsePlayerState(message);
            handler.post(new IdleStateDispatch(this, oldState));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addOnIdleListener(VideoPlayerEvents.OnIdleListener listener) {
        this.idleListeners.add(listener);
    }

    @JavascriptInterface
    public final void onError(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            String msg = jsonData.getString("message");

            // optInt falls back to -1 when the field is absent or is not a number, and -1 is
            // treated as having no identifier, so the exception passed on is null.
            int exceptionId = jsonData.optInt("exceptionIdentifier", -1);
            // remove rather than get, so each stored exception is handed over at most once and no
            // longer stays in the map. An identifier with no entry yields null.
            Exception exception = exceptionId == -1 ? null : this.pendingExceptions.remove(exceptionId);
            this.reportError(msg, exception);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addOnErrorListenerV2(VideoPlayerEvents.OnErrorListenerV2 listener) {
        this.errorListenersV2.add(listener);
    }

    @Override
    public final boolean removeOnErrorListenerV2(VideoPlayerEvents.OnErrorListenerV2 listener) {
        return this.errorListenersV2.remove(listener);
    }

    @JavascriptInterface
    public final void onTime(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            long pos = TimeParser.parseTime(jsonData.getString("position"));
            long dur = TimeParser.parseTime(jsonData.getString("duration"));

            handler.post(new TimeDispatch(this, pos, dur));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addOnTimeListener(VideoPlayerEvents.OnTimeListener listener) {
        this.timeListeners.add(listener);
    }

    @JavascriptInterface
    public final void onFullscreen(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);

            final boolean fullscreen = jsonData.getBoolean("fullscreen");

            handler.post(new FullscreenDispatch(this, fullscreen));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        this.fullscreenListeners.add(listener);
    }

    @JavascriptInterface
    public final void onLevels(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);

            final List<QualityLevel> levels = QualityLevel.listFromJson(jsonData);

            handler.post(new LevelsDispatch(this, levels));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    @Override
    public final void addOnQualityLevelsListener(VideoPlayerEvents.OnQualityLevelsListener listener) {
        this.qualityLevelsListeners.add(listener);
    }

    @JavascriptInterface
    public final void onLevelsChanged(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);

            final int currentQuality = jsonData.getInt("currentQuality");

            handler.post(new LevelsChangedDispatch(this, currentQuality));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    @Override
    public final void addOnQualityChangeListener(VideoPlayerEvents.OnQualityChangeListener listener) {
        this.qualityChangeListeners.add(listener);
    }

    @JavascriptInterface
    public final void onVisualQuality(String message){
        try {
            JSONObject jsonData = new JSONObject(message);

            // Only "manual", in any case, selects MANUAL; "auto" and every other string fall back
            // to AUTO, so an unknown mode never fails the parse.
            VisualQuality.Mode mode = jsonData.getString("mode").equalsIgnoreCase("manual") ? VisualQuality.Mode.MANUAL : VisualQuality.Mode.AUTO;
            String reasonString = jsonData.getString("reason");
            VisualQuality.Reason reason;

            // Reason strings match case-insensitively, e.g. "Initial Choice" maps to INITIAL. Any
            // string not in the three known values, such as "bandwidth", maps to UNKNOWN instead
            // of failing.
            if (reasonString.equalsIgnoreCase("initial choice")) {
                reason = VisualQuality.Reason.INITIAL;
            } else if (reasonString.equalsIgnoreCase("api")) {
                reason = VisualQuality.Reason.API;
            } else if (reasonString.equalsIgnoreCase("auto")) {
                reason = VisualQuality.Reason.AUTO;
            } else {
                reason = VisualQuality.Reason.UNKNOWN;
            }

            QualityLevel label = QualityLevel.fromJson(jsonData.getJSONObject("label"));

            VisualQuality quality = new VisualQuality(mode, reason, label);
            handler.post(new VisualQualityDispatch(this, quality));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addOnVisualQualityListener(VideoPlayerEvents.OnVisualQualityListener listener) {
        this.visualQualityListeners.add(listener);
    }

    @JavascriptInterface
    public final void onAudioTracks(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            List<AudioTrack> audioTracks = AudioTrack.listFromJson(jsonData);

            handler.post(new AudioTracksDispatch(this, audioTracks));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addOnAudioTracksListener(VideoPlayerEvents.OnAudioTracksListener listener) {
        this.audioTracksListeners.add(listener);
    }

    @Deprecated
    @Override
    public final void addOnAudioTrackChangeListener(VideoPlayerEvents.OnAudioTrackChangeListener listener) {
        this.audioTrackChangeListeners.add(listener);
    }

    @JavascriptInterface
    public final void onAudioTrackChanged(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final int track = jsonData.getInt("currentTrack");

            handler.post(new AudioTrackChangedDispatch(this, track));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void onMute(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);

            final boolean mute = jsonData.getBoolean("mute");

            handler.post(new MuteDispatch(this, mute));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void addOnMuteListener(VideoPlayerEvents.OnMuteListener listener) {
        this.muteListeners.add(listener);
    }

    @JavascriptInterface
    public final void onCaptionsList(String message) {
        List<Caption> captionsList = Caption.listFromString(message);
        if (captionsList != null) {
            MediaItemProcessor.processCaptions(captionsList);
        }

        handler.post(new CaptionsListDispatch(this, captionsList));
    }

    @Override
    public final void addOnCaptionsListListener(VideoPlayerEvents.OnCaptionsListListener listener) {
        this.captionsListListeners.add(listener);
    }

    @Deprecated
    @Override
    public final void addOnCaptionsChangeListener(VideoPlayerEvents.OnCaptionsChangeListener listener) {
        this.captionsChangeListeners.add(listener);
    }

    @JavascriptInterface
    public final void onCaptionsChanged(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);

            int index = jsonData.getInt("track");

            List<Caption> captions = Caption.listFromJsonArray(jsonData.getJSONArray("tracks"));
            if (captions != null) {
                MediaItemProcessor.processCaptions(captions);
            }

            handler.post(new CaptionsChangedDispatch(this, index, captions));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void onAdClick(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final String tag = jsonData.getString("tag");

            handler.post(new AdClickTagDispatch(this, tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AdClickEvent adClickEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseAdClick(message);
        handler.post(new AdClickEventDispatch(this, adClickEvent));
    }

    @JavascriptInterface
    public final void onAdCompanions(String message) {
        final AdCompanionEvent adCompanionEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseAdCompanions(message);
        handler.post(new AdCompanionsDispatch(this, adCompanionEvent));
    }

    @JavascriptInterface
    public final void onAdComplete(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);

            final String tag = jsonData.getString("tag");

            handler.post(new AdCompleteTagDispatch(this, tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AdCompleteEvent adCompleteEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseAdComplete(message);
        handler.post(new AdCompleteEventDispatch(this, adCompleteEvent));
    }

    @JavascriptInterface
    public final void onAdError(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final String tag = jsonData.getString("tag");
            String errorMessage = jsonData.optString("message", "unknown");

            handler.post(new AdErrorDispatch(this, tag, errorMessage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void onAdImpression(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final String tag = jsonData.getString("tag");
            final String creativeType = jsonData.getString("creativetype");
            final String adPosition = jsonData.getString("adposition");

            handler.post(new AdImpressionTagDispatch(this, tag, creativeType, adPosition));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AdImpressionEvent adImpressionEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseAdImpression(message);
        handler.post(new AdImpressionEventDispatch(this, adImpressionEvent));
    }

    @JavascriptInterface
    public final void onAdTime(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final String tag = jsonData.getString("tag");
            final long pos = TimeParser.parseTime(jsonData.getString("position"));
            final long dur = TimeParser.parseTime(jsonData.getString("duration"));
            final int seq = jsonData.optInt("sequence", -1);

            handler.post(new AdTimeTagDispatch(this, tag, pos, dur, seq));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        final AdTimeEvent adtEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseAdTime(message);
        handler.post(new AdTimeEventDispatch(this, adtEvent));
    }

    @JavascriptInterface
    public final void onControls(String message){
        ControlsEvent setControlsInternalEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseControls(message);
        handler.post(new ControlsDispatch(this, setControlsInternalEvent));
    }

    @JavascriptInterface
    public final void onBufferChange(String message){
        BufferChangeEvent bufferChangeInternalEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseBufferChange(message);
        handler.post(new BufferChangeDispatch(this, bufferChangeInternalEvent));
    }

    @JavascriptInterface
    public final void onAdPause(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final String tag = jsonData.getString("tag");
            final PlayerState oldState = parsePlayerStateFromJson(jsonData);

            handler.post(new AdPauseTagDispatch(this, tag, oldState));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AdPauseEvent adPauseEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseAdPause(message);
        handler.post(new AdPauseEventDispatch(this, adPauseEvent));
    }

    @JavascriptInterface
    public final void onAdPlay(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final String tag = jsonData.getString("tag");
            final PlayerState oldState = parsePlayerStateFromJson(jsonData);

            handler.post(new AdPlayTagDispatch(this, tag, oldState));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AdPlayEvent adPlayEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseAdPlay(message);
        handler.post(new AdPlayEventDispatch(this, adPlayEvent));
    }

    @JavascriptInterface
    public final void onAdRequest(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final String tag = jsonData.getString("tag");
            final String adPosition = jsonData.getString("adposition");

            handler.post(new AdRequestTagDispatch(this, tag, adPosition));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AdRequestEvent adRequestEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseAdRequest(message);
        handler.post(new AdRequestEventDispatch(this, adRequestEvent));
    }

    @JavascriptInterface
    public final void onAdStarted(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final String tag = jsonData.getString("tag");
            final String creativeType = jsonData.getString("creativetype");

            handler.post(new AdStartedDispatch(this, tag, creativeType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void onAdSkipped(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            final String tag = jsonData.getString("tag");

            handler.post(new AdSkippedTagDispatch(this, tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AdSkippedEvent adSkippedEvent = com.longtailvideo.jwplayer.events.parsers.EventParser.parseAdSkipped(message);
        handler.post(new AdSkippedEventDispatch(this, adSkippedEvent));
    }

    @JavascriptInterface
    public final void onSeek(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);

            int position = jsonData.getInt("position");
            int offset = jsonData.getInt("offset");

            handler.post(new SeekDispatch(this, position, offset));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void onMeta(String message) {
        try {
            JSONObject jsonData = new JSONObject(message);
            JSONObject metaJson = jsonData.getJSONObject("meta");

            Metadata meta = Metadata.fromJson(metaJson);
            this.dispatchMeta(meta);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void onBeforeComplete(String message){
        handler.post(new BeforeCompleteDispatch(this));
    }

    @JavascriptInterface
    public final void onComplete(String message){
        handler.post(new CompleteDispatch(this));
    }

    @Override
    public final void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        this.completeListeners.add(listener);
    }

    @Override
    public final void addOnPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener) {
        this.playlistCompleteListeners.add(listener);
    }

    @Override
    public final boolean removeOnPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener) {
        return this.playlistCompleteListeners.remove(listener);
    }

    @JavascriptInterface
    public final void onPlaylistComplete(String message){
        handler.post(new PlaylistCompleteDispatch(this));
    }

    @JavascriptInterface
    public final void onBeforePlay(String message){
        handler.post(new BeforePlayDispatch(this));
    }

    @Override
    public final void addOnBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener) {
        this.beforePlayListeners.add(listener);
    }

    @JavascriptInterface
    public final void onFirstFrame(String message){
        try {
            JSONObject jsonData = new JSONObject(message);

            final int loadTime = jsonData.getInt("loadTime");

            handler.post(new FirstFrameDispatch(this, loadTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void onSeeked(String message){
        handler.post(new SeekedDispatch(this));
    }

    public final void addDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        this.displayClickListeners.add(listener);
    }

    @JavascriptInterface
    public final void onDisplayClick(String message) {
        handler.post(new DisplayClickDispatch(this));
    }

    @JavascriptInterface
    public final void onRelatedOpen(String message) {
        final RelatedOpenEvent event = com.longtailvideo.jwplayer.events.parsers.EventParser.parseRelatedOpen(message);
        handler.post(new RelatedOpenDispatch(this, event));
    }

    @JavascriptInterface
    public final void onRelatedClose(String message) {
        final RelatedCloseEvent event = com.longtailvideo.jwplayer.events.parsers.EventParser.parseRelatedClose(message);
        handler.post(new RelatedCloseDispatch(this, event));
    }

    @JavascriptInterface
    public final void onRelatedPlay(String message) {
        final RelatedPlayEvent event = com.longtailvideo.jwplayer.events.parsers.EventParser.parseRelatedPlay(message);
        handler.post(new RelatedPlayDispatch(this, event));
    }

    /**
     * Convenience for entry points whose message is only a state change: it parses the string,
     * then shares the field lookup with the ad methods through parsePlayerStateFromJson.
     */
    public static PlayerState parsePlayerState(String message) throws JSONException {
        JSONObject jsonData = new JSONObject(message);
        return parsePlayerStateFromJson(jsonData);
    }

    public static PlayerState parsePlayerStateFromJson(JSONObject jsonData) throws JSONException {
        // Reads "oldstate" and upper-cases it with Locale.US so the mapping does not depend on the
        // device locale. Under a Turkish locale, "idle" would otherwise become a dotted-I string
        // that matches no constant. A name that matches no PlayerState constant makes valueOf
        // throw IllegalArgumentException, which is not a JSONException.
        String state = jsonData.getString("oldstate");
        state = state.toUpperCase(Locale.US);
        return PlayerState.valueOf(state);
    }
}
