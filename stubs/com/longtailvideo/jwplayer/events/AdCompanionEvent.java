// Stand-in for JW Player's AdCompanionEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class AdCompanionEvent {
    public final JSONObject data;

    public AdCompanionEvent(JSONObject data) {
        this.data = data;
    }
}
