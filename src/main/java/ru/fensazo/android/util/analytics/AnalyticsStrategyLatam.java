/*
 * Sends app analytics to Firebase through one FirebaseAnalytics instance created in the
 * constructor. Screen and banner calls build a SELECT_CONTENT event with item id, item name and
 * content type, and first set the Firebase user id from the current token when one exists. Both
 * screen calls also set the current screen. The simple event calls share one private helper that
 * logs a named event carrying a single item name, while int properties go to the app-wide
 * analytics object.
 */
package ru.fensazo.android.util.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.api.object.FensazoTokenObject;

/**
 * Firebase-backed strategy: only the screen, banner, int-property and event calls (from
 * sendLoadEvent on) do work, every other method is a no-op.
 */
public class AnalyticsStrategyLatam implements AnalyticsStrategy {

    /**
     * Created once per strategy and used by every method that logs, except setIntProperty.
     */
    public FirebaseAnalytics firebaseAnalytics;

    public AnalyticsStrategyLatam() {
        // Uses the application context from BaseFensazoApp, so construction needs no activity.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(BaseFensazoApp.getAppContext());
    }

    @Override
    public void startSession() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setDuration(long duration) {

    }

    @Override
    public void setTimestamp(long timestamp) {

    }

    @Override
    public void setIntProperty(String key, int value) {
        // Delegates to the analytics object returned by BaseFensazoApp, not to this class's
        // Firebase instance.
        BaseFensazoApp.getAnalytics().setIntProperty(key, value);
    }

    @Override
    public void setLongProperty(String key, long value) {

    }

    @Override
    public void trackGridModeOn() {

    }

    @Override
    public void trackGridModeOff() {

    }

    @Override
    public void flush() {

    }

    @Override
    public void pauseSession() {

    }

    @Override
    public void resumeSession() {

    }

    @Override
    public void endSession() {

    }

    @Override
    public void trackArticleModeOn(int issueId) {

    }

    @Override
    public void trackAmount(int amount) {

    }

    @Override
    public void setUserLevel(int level) {

    }

    @Override
    public void trackLongEvent(String key, long value) {

    }

    @Override
    public void trackElapsed(long elapsed) {

    }

    @Override
    public void trackTotal(long total) {

    }

    @Override
    public void trackDelay(long delay) {

    }

    @Override
    public void setSessionCount(int count) {

    }

    @Override
    public void trackIssueOpenedOnline(int issueId) {

    }

    @Override
    public void trackDownloadStarted(int issueId) {

    }

    @Override
    public void trackArticleModeOff(int issueId) {

    }

    @Override
    public void trackIssueCacheDeleted(int issueId) {

    }

    @Override
    public void setOffset(long offset) {

    }

    @Override
    public void trackIssueOpenedOffline(int issueId) {

    }

    @Override
    public void trackScreen(int screenNameResId, String screenName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "SCREEN");
        // Joins the resolved resource string and the free-text name with an underscore: a resource
        // string "Issues" and name "42" give item name "Issues_42".
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, BaseFensazoApp.getAppContext().getResources().getString(screenNameResId) + "_" + screenName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");

        // Sets the user id before logging, so the event below is tied to the current username;
        // with no token object the user id is left as it was.
        if (FensazoTokenObject.getInstance() != null) {
            firebaseAnalytics
                    .setUserId(FensazoTokenObject.getCurUsername());
        }

        // Reports the screen under the resource string alone, without the free-text suffix, and
        // passes null as the screen class override.
        firebaseAnalytics.setCurrentScreen(BaseActivity.getCurrentActivity(),
                BaseFensazoApp.getAppContext().getResources().getString(screenNameResId),null);

        firebaseAnalytics
                .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    @Override
    public void trackBannerClick(String item_id, String content_type, String item_name) {
        // Prefixes the caller's content type with the banner-clicked resource string and an
        // underscore, so a click and a view of one banner differ only in this field.
        String contentType = BaseFensazoApp.getAppContext().getResources().getString(R.string.analytic_banner_clicked) + "_" + content_type;

        Bundle params = new Bundle();
        // The item id is the fixed tag "BANNER", marking this as a banner event.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "BANNER");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);

        if (FensazoTokenObject.getInstance() != null) {
            firebaseAnalytics
                    .setUserId(FensazoTokenObject.getCurUsername());
        }

        firebaseAnalytics
                .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    @Override
    public void trackScreenById(int screenNameResId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "SCREEN");
        // Unlike trackScreen, the item name is the resolved resource string alone, with no suffix.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, BaseFensazoApp.getAppContext().getResources().getString(screenNameResId));
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");

        if (FensazoTokenObject.getInstance() != null) {
            firebaseAnalytics
                    .setUserId(FensazoTokenObject.getCurUsername());
        }

        firebaseAnalytics.setCurrentScreen(BaseActivity.getCurrentActivity(),
                BaseFensazoApp.getAppContext().getResources().getString(screenNameResId),null);

        firebaseAnalytics
                .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

    }

    @Override
    public void trackBannerView(String item_id, String content_type, String item_name) {
        // Same event shape as trackBannerClick, but the content type is prefixed with the
        // banner-visible resource string.
        String contentType = BaseFensazoApp.getAppContext().getResources().getString(R.string.analytic_banner_visible) + "_" + content_type;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "BANNER");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);

        if (FensazoTokenObject.getInstance() != null) {
            firebaseAnalytics
                    .setUserId(FensazoTokenObject.getCurUsername());
        }

        firebaseAnalytics
                .logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    @Override
    public void sendLoadEvent(int value) {
        // The int is sent as its decimal string, so 5 becomes item name "5".
        logEvent("load", String.valueOf(value));
    }

    @Override
    public void sendSelectionChanged() {
        // Passes null as the value, so the event's item name parameter holds null.
        logEvent("selection_changed", null);
    }

    @Override
    public void trackSearch(String query, int resultCount) {
        // Query and count are joined with an underscore: query "news" with 12 results gives
        // "news_12".
        logEvent("search", query + "_" + resultCount);
    }

    @Override
    public void trackArticleOpened(int articleId) {
        logEvent("article_opened", String.valueOf(articleId));
    }

    @Override
    public void trackIssueOpened(int issueId) {
        logEvent("issue_opened", String.valueOf(issueId));
    }

    @Override
    public void onIssueDeleted(int issueId) {
        logEvent("issue_deleted", String.valueOf(issueId));
    }

    @Override
    public void trackPushOn() {
        // Sends only the event name; the value is null.
        logEvent("push_on", null);
    }

    @Override
    public void trackPushOff() {
        logEvent("push_off", null);
    }

    /**
     * Sends one event whose item name is the given value, like the banner and screen events.
     */
    private void logEvent(String name, String value) {
        // Each helper event carries only ITEM_NAME; the event name, such as "load" or "push_on",
        // says what happened.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, value);
        firebaseAnalytics.logEvent(name, params);
    }
}
