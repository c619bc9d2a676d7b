// Stand-in for JW Player's RelatedPlayEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class RelatedPlayEvent {
    public final JSONObject data;

    public RelatedPlayEvent(JSONObject data) {
        this.data = data;
    }
}
