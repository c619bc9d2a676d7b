// Stand-in for JW Player's AdSkippedEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class AdSkippedEvent {
    public final JSONObject data;

    public AdSkippedEvent(JSONObject data) {
        this.data = data;
    }
}
