// Stand-in for JW Player's AdImpressionEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class AdImpressionEvent {
    public final JSONObject data;

    public AdImpressionEvent(JSONObject data) {
        this.data = data;
    }
}
