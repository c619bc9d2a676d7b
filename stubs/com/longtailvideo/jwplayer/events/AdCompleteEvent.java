// Stand-in for JW Player's AdCompleteEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class AdCompleteEvent {
    public final JSONObject data;

    public AdCompleteEvent(JSONObject data) {
        this.data = data;
    }
}
