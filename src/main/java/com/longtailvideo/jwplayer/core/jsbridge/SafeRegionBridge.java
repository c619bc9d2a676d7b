/*
 * Receives safe-region strings from page JavaScript on the WebView bridge thread and posts them to
 * the given handler, wrapped in a runnable together with this bridge.
 */
package com.longtailvideo.jwplayer.core.jsbridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.PlayerCore;

import unnamed.SetSafeRegionRunnable;

public final class SafeRegionBridge {

	public PlayerCore player;
	public Handler handler;
	
	public SafeRegionBridge(Handler mainHandler) {
		handler = mainHandler;
	}
	
	@JavascriptInterface
	public final void onSafeRegion(final String safeRegion) {
		handler.post(new SetSafeRegionRunnable(this, safeRegion));
	}
}
