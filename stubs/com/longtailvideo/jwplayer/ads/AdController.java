// Stand-in for JW Player's AdController (com.longtailvideo.jwplayer, not served): the members the content player calls when the
// content ends. It has no anonymous class, so the top-level AdController$1 stand-in takes that name.
package com.longtailvideo.jwplayer.ads;

import android.os.Handler;

public class AdController {
    public interface AdsManager {
        void onContentComplete();

        boolean hasPendingAd();
    }

    public interface ContentCompletionListener {
        void onContentCompleted();
    }

    public Handler handler;
    public AdsManager adsManager;
    public ContentCompletionListener contentCompletionListener;
    public boolean contentComplete;
}
