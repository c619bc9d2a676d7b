// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), not served on
// Maven Central: hands out trackers and keeps the ones it made.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    public final Context context;
    public final List<Tracker> trackers = new ArrayList<>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context);
        return instance;
    }

    /** @param configResId the xml resource holding the tracker's configuration */
    public Tracker newTracker(int configResId) {
        // The configuration xml goes unread here, unlike the library.
        Tracker tracker = new Tracker(configResId);
        trackers.add(tracker);
        return tracker;
    }
}
