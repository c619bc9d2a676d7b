// Stand-in for JW Player's MessageProvider (com.longtailvideo.jwplayer, not served): user-facing texts from resources.
package com.longtailvideo.jwplayer.resources;

import android.content.Context;

public class MessageProvider {
    public final Context context;

    public MessageProvider(Context context) {
        this.context = context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
