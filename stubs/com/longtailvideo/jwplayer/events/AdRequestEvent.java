// Stand-in for JW Player's AdRequestEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class AdRequestEvent {
    public final JSONObject data;

    public AdRequestEvent(JSONObject data) {
        this.data = data;
    }
}
