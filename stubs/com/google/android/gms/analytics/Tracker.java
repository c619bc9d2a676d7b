// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), not served on Maven
// Central: records the screen name and every hit it is given, instead of sending them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final int configResId;
    public String screenName;
    public final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (screenName != null) copy.put("&cd", screenName);
        sentHits.add(copy);
    }
}
