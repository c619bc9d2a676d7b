/*
 * Attaches the page's fullscreen view straight to the decor view of the current activity and keeps
 * it together with its callback until the view is hidden. Hiding detaches the view, tells WebView
 * it is gone, and reports false to the listener. A non-null videoView means that a view is
 * showing.
 */
package ru.fensazo.android.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import ru.fensazo.android.activity.BaseActivity;

/**
 * Shows a web page's fullscreen video view over the current activity and reports entering and
 * leaving fullscreen to the ToggledFullscreenCallback.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    public ToggledFullscreenCallback toggledFullscreenCallback;
    public View videoView;
    public CustomViewCallback videoViewCallback;

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Activity activity = BaseActivity.getCurrentActivity();
        if (activity == null) {
            // With no activity to host the view, it is refused at once so that WebView does not
            // stay in fullscreen mode.
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // Ignores a hide that has no matching show.
        if (videoView == null) return;
        ((ViewGroup) videoView.getParent()).removeView(videoView);
        // Cleared before the callback runs, so any later hide call stops at the guard above.
        videoView = null;
        videoViewCallback.onCustomViewHidden();
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(false);
    }
}
