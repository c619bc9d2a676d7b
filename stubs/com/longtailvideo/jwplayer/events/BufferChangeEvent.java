// Stand-in for JW Player's BufferChangeEvent (com.longtailvideo.jwplayer, not served): the web player's message, parsed.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class BufferChangeEvent {
    public final JSONObject data;

    public BufferChangeEvent(JSONObject data) {
        this.data = data;
    }
}
