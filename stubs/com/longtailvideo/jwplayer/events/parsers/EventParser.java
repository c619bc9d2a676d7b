// Stand-in for JW Player's EventParser (com.longtailvideo.jwplayer, not served): turns the web player's JSON messages into events.
package com.longtailvideo.jwplayer.events.parsers;

import com.longtailvideo.jwplayer.events.*;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventParser {
    /** A message that is not a JSON object gives an event with no fields. */
    public static JSONObject parse(String message) {
        try {
            return new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static AdClickEvent parseAdClick(String message) {
        return new AdClickEvent(parse(message));
    }

    public static AdCompanionEvent parseAdCompanions(String message) {
        return new AdCompanionEvent(parse(message));
    }

    public static AdCompleteEvent parseAdComplete(String message) {
        return new AdCompleteEvent(parse(message));
    }

    public static AdImpressionEvent parseAdImpression(String message) {
        return new AdImpressionEvent(parse(message));
    }

    public static AdTimeEvent parseAdTime(String message) {
        return new AdTimeEvent(parse(message));
    }

    public static ControlsEvent parseControls(String message) {
        return new ControlsEvent(parse(message));
    }

    public static BufferChangeEvent parseBufferChange(String message) {
        return new BufferChangeEvent(parse(message));
    }

    public static AdPauseEvent parseAdPause(String message) {
        return new AdPauseEvent(parse(message));
    }

    public static AdPlayEvent parseAdPlay(String message) {
        return new AdPlayEvent(parse(message));
    }

    public static AdRequestEvent parseAdRequest(String message) {
        return new AdRequestEvent(parse(message));
    }

    public static AdSkippedEvent parseAdSkipped(String message) {
        return new AdSkippedEvent(parse(message));
    }

    public static RelatedOpenEvent parseRelatedOpen(String message) {
        return new RelatedOpenEvent(parse(message));
    }

    public static RelatedCloseEvent parseRelatedClose(String message) {
        return new RelatedCloseEvent(parse(message));
    }

    public static RelatedPlayEvent parseRelatedPlay(String message) {
        return new RelatedPlayEvent(parse(message));
    }
}
