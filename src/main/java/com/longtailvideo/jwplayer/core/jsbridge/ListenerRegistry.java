package com.longtailvideo.jwplayer.core.jsbridge;

import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Adds and removes player and advertising event listeners.
 */
public interface ListenerRegistry {

    /**
     * Add methods returning void give no result; those returning boolean report the outcome of the
     * add.
     */
    void addOnAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener);
    void addOnAdCompleteListenerV2(AdvertisingEvents.OnAdCompleteListenerV2 listener);
    void addOnAdSkippedListener(AdvertisingEvents.OnAdSkippedListener listener);
    void addOnAdTimeListener(AdvertisingEvents.OnAdTimeListener listener);
    void addOnBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener);
    @Deprecated
    void addOnAudioTrackChangeListener(VideoPlayerEvents.OnAudioTrackChangeListener listener);
    void addOnAudioTracksListener(VideoPlayerEvents.OnAudioTracksListener listener);
    @Deprecated
    void addOnCaptionsChangeListener(VideoPlayerEvents.OnCaptionsChangeListener listener);
    void addOnCaptionsListListener(VideoPlayerEvents.OnCaptionsListListener listener);
    void addOnCompListener(VideoPlayerEvents.OnCompleteListener listener);
    void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener);
    void addOnIdleListener(VideoPlayerEvents.OnIdleListener listener);
    void addOnMuteListener(VideoPlayerEvents.OnMuteListener listener);
    void addOnPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener);
    @Deprecated
    void addOnQualityChangeListener(VideoPlayerEvents.OnQualityChangeListener listener);
    @Deprecated
    void addOnQualityLevelsListener(VideoPlayerEvents.OnQualityLevelsListener listener);
    void addOnSetupErrorListener(VideoPlayerEvents.OnSetupErrorListener listener);
    void addOnTimeListener(VideoPlayerEvents.OnTimeListener listener);
    void addOnVisualQualityListener(VideoPlayerEvents.OnVisualQualityListener listener);
    /**
     * Reports an error through the registry rather than registering a listener.
     */
    void reportError(String message, Exception cause);
    boolean addOnAdErrorListener(AdvertisingEvents.OnAdErrorListener listener);
    boolean addOnAdPlayListenerV2(AdvertisingEvents.OnAdPlayListenerV2 listener);
    boolean addOnAdSkippedListenerV2(AdvertisingEvents.OnAdSkippedListenerV2 listener);
    boolean addOnBufferListener(VideoPlayerEvents.OnBufferListener listener);
    boolean addOnErrorListenerV2(VideoPlayerEvents.OnErrorListenerV2 listener);
    boolean addOnPauseListener(VideoPlayerEvents.OnPauseListener listener);
    boolean addOnPlayListener(VideoPlayerEvents.OnPlayListener listener);
    boolean addOnPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener);
    boolean addOnPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener);
    /**
     * Remove methods mirror the add methods; only some report whether anything was removed.
     */
    void removeOnAdPlayListenerV2(AdvertisingEvents.OnAdPlayListenerV2 listener);
    void removeOnAdSkippedListenerV2(AdvertisingEvents.OnAdSkippedListenerV2 listener);
    void removeOnBufferListener(VideoPlayerEvents.OnBufferListener listener);
    void removeOnErrorListenerV2(VideoPlayerEvents.OnErrorListenerV2 listener);
    void removeOnPauseListener(VideoPlayerEvents.OnPauseListener listener);
    void removeOnPlayListener(VideoPlayerEvents.OnPlayListener listener);
    void removeOnPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener);
    void removeOnPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener);
    boolean removeOnAdCompleteListenerV2(AdvertisingEvents.OnAdCompleteListenerV2 listener);
    boolean removeOnPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener);
}
