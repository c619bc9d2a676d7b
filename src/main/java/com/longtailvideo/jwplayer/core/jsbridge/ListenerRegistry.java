/*
 * Declares how callers subscribe to and unsubscribe from player and advertising events, with one
 * method per listener type from AdvertisingEvents and VideoPlayerEvents. Adding and removing are
 * not symmetric: only eleven listener types have a remove method. Listeners added through the
 * other add methods cannot be detached through this interface. It also carries reportError, which
 * takes a message and a cause rather than a listener.
 */
package com.longtailvideo.jwplayer.core.jsbridge;

import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Adds and removes player and advertising event listeners.
 */
public interface ListenerRegistry {

    /**
     * Add methods give no result.
     */
    void addOnAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener);
    /**
     * Only this V2 complete listener has a remove method here; the older OnAdCompleteListener
     * above has none.
     */
    void addOnAdCompleteListenerV2(AdvertisingEvents.OnAdCompleteListenerV2 listener);
    void addOnAdSkippedListener(AdvertisingEvents.OnAdSkippedListener listener);
    void addOnAdTimeListener(AdvertisingEvents.OnAdTimeListener listener);
    void addOnBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener);
    /**
     * Deprecated members stay abstract, so every implementation must still provide them alongside
     * the newer registrations.
     */
    @Deprecated
    void addOnAudioTrackChangeListener(VideoPlayerEvents.OnAudioTrackChangeListener listener);
    void addOnAudioTracksListener(VideoPlayerEvents.OnAudioTracksListener listener);
    @Deprecated
    void addOnCaptionsChangeListener(VideoPlayerEvents.OnCaptionsChangeListener listener);
    void addOnCaptionsListListener(VideoPlayerEvents.OnCaptionsListListener listener);
    void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener);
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
     * Unlike its neighbours, this method registers nothing. It takes a message together with the
     * exception behind it, and how the error is surfaced is left to the implementation.
     */
    void reportError(String message, Exception cause);
    /**
     * Each add method from here to the end of the add group has a matching remove method below. Of
     * the add methods above, only the V2 ad-complete and playlist-item listeners can be removed.
     */
    void addOnAdErrorListener(AdvertisingEvents.OnAdErrorListener listener);
    void addOnAdPlayListenerV2(AdvertisingEvents.OnAdPlayListenerV2 listener);
    void addOnAdSkippedListenerV2(AdvertisingEvents.OnAdSkippedListenerV2 listener);
    void addOnBufferListener(VideoPlayerEvents.OnBufferListener listener);
    void addOnErrorListenerV2(VideoPlayerEvents.OnErrorListenerV2 listener);
    void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener);
    void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener);
    void addOnPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener);
    void addOnPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener);
    /**
     * Remove methods report whether anything was removed.
     */
    boolean removeOnAdPlayListenerV2(AdvertisingEvents.OnAdPlayListenerV2 listener);
    boolean removeOnAdSkippedListenerV2(AdvertisingEvents.OnAdSkippedListenerV2 listener);
    boolean removeOnBufferListener(VideoPlayerEvents.OnBufferListener listener);
    boolean removeOnErrorListenerV2(VideoPlayerEvents.OnErrorListenerV2 listener);
    boolean removeOnPauseListener(VideoPlayerEvents.OnPauseListener listener);
    boolean removeOnPlayListener(VideoPlayerEvents.OnPlayListener listener);
    boolean removeOnPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener);
    boolean removeOnPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener);
    boolean removeOnAdErrorListener(AdvertisingEvents.OnAdErrorListener listener);
    boolean removeOnAdCompleteListenerV2(AdvertisingEvents.OnAdCompleteListenerV2 listener);
    boolean removeOnPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener);
}
