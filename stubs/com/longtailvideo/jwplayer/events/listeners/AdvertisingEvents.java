// Stand-in for JW Player's AdvertisingEvents (com.longtailvideo.jwplayer, not served): the advertising listener interfaces, one method each,
// as the app and the bundled PlayerEventBridge call them.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.AdClickEvent;
import com.longtailvideo.jwplayer.events.AdCompanionEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdPauseEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.AdTimeEvent;

public interface AdvertisingEvents {
    interface OnAdClickListener { void onAdClick(String tag); }
    interface OnAdClickListenerV2 { void onAdClick(AdClickEvent event); }
    interface OnAdCompanionsListener { void onAdCompanions(AdCompanionEvent event); }
    interface OnAdCompleteListener { void onAdComplete(String tag); }
    interface OnAdCompleteListenerV2 { void onAdComplete(AdCompleteEvent event); }
    interface OnAdErrorListener { void onAdError(String tag, String message); }
    interface OnAdImpressionListener { void onAdImpression(String tag, String creativeType, String adPosition); }
    interface OnAdImpressionListenerV2 { void onAdImpression(AdImpressionEvent event); }
    interface OnAdPauseListener { void onAdPause(String tag, PlayerState oldState); }
    interface OnAdPauseListenerV2 { void onAdPause(AdPauseEvent event); }
    interface OnAdPlayListener { void onAdPlay(String tag, PlayerState oldState); }
    interface OnAdPlayListenerV2 { void onAdPlay(AdPlayEvent event); }
    interface OnAdRequestListener { void onAdRequest(String tag, String adPosition); }
    interface OnAdRequestListenerV2 { void onAdRequest(AdRequestEvent event); }
    interface OnAdSkippedListener { void onAdSkipped(String tag); }
    interface OnAdSkippedListenerV2 { void onAdSkipped(AdSkippedEvent event); }
    interface OnAdStartedListener { void onAdStarted(String tag, String creativeType); }
    interface OnAdTimeListener { void onAdTime(String tag, long position, long duration, int sequence); }
    interface OnAdTimeListenerV2 { void onAdTime(AdTimeEvent event); }
    interface OnBeforeCompleteListener { void onBeforeComplete(); }
    interface OnBeforePlayListener { void onBeforePlay(); }
}
