// Stand-in for JW Player's RelatedCloseEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class RelatedCloseEvent {
    public final JSONObject data;

    public RelatedCloseEvent(JSONObject data) {
        this.data = data;
    }
}
