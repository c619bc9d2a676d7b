/*
 * Declares the analytics calls an implementation must provide: session lifecycle, setters for
 * duration, timestamp, offset, user level, session count and typed properties, and tracking for
 * screens, banners, issues, articles, search, push toggles and timing values. Callers work against
 * this one type, so implementations can be swapped; the Firebase-backed one here fills in only
 * part of it.
 */
package ru.fensazo.android.util.analytics;

public interface AnalyticsStrategy {
    void reset();

    void setDuration(long duration);

    void setTimestamp(long timestamp);

    void setIntProperty(String key, int value);

    void setLongProperty(String key, long value);

    void startSession();

    void trackGridModeOn();

    void trackGridModeOff();

    void flush();

    void pauseSession();

    void resumeSession();

    void endSession();

    void trackArticleModeOn(int issueId);

    void trackAmount(int amount);

    void setUserLevel(int level);

    void trackLongEvent(String key, long value);

    void trackElapsed(long elapsed);

    void trackTotal(long total);

    void trackDelay(long delay);

    void setSessionCount(int count);

    void trackIssueOpenedOnline(int issueId);

    void trackDownloadStarted(int issueId);

    void trackArticleModeOff(int issueId);

    void trackIssueCacheDeleted(int issueId);

    void setOffset(long offset);

    void trackIssueOpenedOffline(int issueId);

    /**
     * Takes both a string resource id and a free-text name; the Firebase implementation joins the
     * resolved string and the name with an underscore.
     */
    void trackScreen(int screenNameResId, String screenName);

    void trackBannerClick(String item_id, String content_type, String item_name);

    void trackBannerView(String item_id, String content_type, String item_name);

    void trackScreenById(int screenNameResId);

    void sendLoadEvent(int value);

    void sendSelectionChanged();

    void trackSearch(String query, int resultCount);

    void trackArticleOpened(int articleId);

    void trackIssueOpened(int issueId);

    void onIssueDeleted(int issueId);

    void trackPushOn();

    void trackPushOff();
}
