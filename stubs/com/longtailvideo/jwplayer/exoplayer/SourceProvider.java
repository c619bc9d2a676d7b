// Stand-in for JW Player's SourceProvider (com.longtailvideo.jwplayer, not served): builds the player for each item's media,
// hands it to the listener, and releases it.
package com.longtailvideo.jwplayer.exoplayer;

import android.content.Context;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;

import java.util.Map;

public class SourceProvider {
    public interface Listener {
        void attachPlayer(ExoPlayerWrapper mediaPlayer);
    }

    public Listener listener;
    public final Context context;
    public PlayerConfig config;
    public ExoPlayerWrapper player;

    public SourceProvider(Context context) {
        this.context = context;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public void load(String url, boolean startOnReady, int qualityIndex, Map<String, String> headers, long startPosition, boolean replace) {
        if (replace) release(false);
        player = new ExoPlayerWrapper();
        listener.attachPlayer(player);
        player.prepare(context, url, headers, startPosition, startOnReady);
    }

    public void release(boolean persist) {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
