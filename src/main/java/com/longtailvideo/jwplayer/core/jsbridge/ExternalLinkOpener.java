package com.longtailvideo.jwplayer.core.jsbridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.longtailvideo.jwplayer.events.listeners.WindowOpenHandler;

import java.net.URISyntaxException;

/**
 * Opens URIs requested by the page as external activities; links that fail to parse or that no
 * activity handles are logged rather than thrown.
 */
public final class ExternalLinkOpener implements WindowOpenHandler {

	public Context context;
	
	public ExternalLinkOpener(Context ctx) {
		context = ctx;
	}
	
	@Override
	public final void openUri(String uri) {
		try {
			Intent i = Intent.parseUri(uri, 0);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing the component and selector keeps a parsed intent URI from naming a specific
			// activity, so only browsable resolution applies.
			i.setComponent(null);
			i.setSelector(null);
			context.startActivity(i);
		} catch (URISyntaxException e) {
			Log.e("JWPlayerSDK", "Invalid URI: " + e.getMessage());
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			Log.e("JWPlayerSDK", "No activity for URI: " + uri);
		}
	}
}
