/*
 * Keeps the per-item state every player implementation shares: item id, resolved file URL, HTTP
 * headers, last seen URL scheme, event sink and config. load normalizes the file URL and parses
 * the header JSON before a subclass acts on the new item, so overrides must call through to it.
 * The other control methods are empty @CallSuper hooks. The item getters and setters are
 * synchronized, so values written by load are seen by readers on other threads.
 */
package com.longtailvideo.jwplayer.core.player;

import androidx.annotation.CallSuper;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlayerBase {

    public String itemId;
    public String file;
    public Map<String, String> httpHeaders;
    /**
     * Holds a scheme with its colon, such as "https:", and starts as "http:". It is prefixed to
     * protocol-relative files and replaced by each absolute http or https file that load sees.
     */
    public String baseScheme = "http:";
    /**
     * Not assigned in this class. Subclasses use it to send events, so it must be set before they
     * do.
     */
    public EventSink eventSink;
    public PlayerConfig config;

    public PlayerBase(PlayerConfig config) {
        this.config = config;
    }

    public final synchronized void setItemId(String itemId) {
        this.itemId = itemId;
    }

    private synchronized void setFile(String file) {
        this.file = file;
    }

    public final synchronized void setBaseScheme(String baseScheme) {
        this.baseScheme = baseScheme;
    }

    /**
     * Should return whether or not this media source can be played by the player
     *
     * @return true if this player can handle this type
     */
    public abstract boolean canPlay(MediaSource mediaSource);

    /**
     * All subclasses should call through to this to ensure that load works correctly
     */
    @CallSuper
    public void load(String itemId, String file, String mimeType, String httpHeadersString, float position) {
        new StringBuilder("load(), url: ").append(file).append(", type: ").append(mimeType).append(", httpHeaders: ").append(httpHeadersString).append(", position: ").append(position);

        if (file.startsWith("//")) {
            file = getBaseScheme() + file;
        } else if (file.startsWith("http://") || file.startsWith("https://")) {
            setBaseScheme(file.substring(0, file.indexOf("://") + 1));
        }

        setItemId(itemId);
        setFile(file);

        Map<String, String> httpHeaders = null;
        // Headers are rebuilt on every load. A null or "undefined" string clears them, and a JSON
        // object becomes a map from its keys to string values. A JSON object that fails to parse
        // logs the stack trace and also leaves them null, because the map is created only after
        // parsing succeeds.
        if (httpHeadersString != null && !httpHeadersString.equals("undefined")) {
            try {
                JSONObject jsonObject = new JSONObject(httpHeadersString);
                httpHeaders = new HashMap<String, String>();
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    httpHeaders.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setHttpHeaders(httpHeaders);
    }

    /**
     * Parses a media source description and asks the subclass whether it can play it; malformed
     * JSON gives false rather than an exception.
     */
    public final boolean loadMedia(String json) {
        try {
            MediaSource source = MediaSource.fromJson(json);
            return canPlay(source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @CallSuper
    public boolean setAutoStart(boolean autoStart) {
        return true;
    }

    @CallSuper
    public void setMuted(boolean mute) {
    }

    @CallSuper
    public void pause() {
    }

    @CallSuper
    public void setPosition(float position) {
    }

    @CallSuper
    public void setAudioTrack(int audioIndex) {
    }

    @CallSuper
    public void resume() {
    }

    @CallSuper
    public void setCaptionsTrack(int captionsIndex) {
    }

    @CallSuper
    public void stop() {
    }

    /**
     * By default these report an empty JSON array of levels and a quality of 0.
     */
    @CallSuper
    public String getQualityLevelsJson() {
        return "[]";
    }

    @CallSuper
    public void setCurrentQuality(int index) {
        new StringBuilder("setCurrentQuality(").append(index).append(")");
    }

    @CallSuper
    public int getQuality() {
        return 0;
    }

    public final synchronized String getItemId() {
        return itemId;
    }

    /**
     * Retrieves the file of the current or the upcoming item
     */
    public final synchronized String getFile() {
        return file;
    }

    public final synchronized Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public final synchronized String getBaseScheme() {
        return baseScheme;
    }

    /**
     * Provides current item position in milliseconds
     *
     * @return position of item in milliseconds
     */
    public abstract long getPosition();

    /**
     * Provides current item duration in milliseconds
     *
     * @return duration of item in milliseconds
     */
    public abstract long getDuration();

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public final synchronized void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }
}
