// Stand-in for JW Player's AdPauseEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class AdPauseEvent {
    public final JSONObject data;

    public AdPauseEvent(JSONObject data) {
        this.data = data;
    }
}
