// Stand-in for JW Player's AdTimeEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class AdTimeEvent {
    public final JSONObject data;

    public AdTimeEvent(JSONObject data) {
        this.data = data;
    }
}
