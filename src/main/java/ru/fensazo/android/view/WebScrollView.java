/*
 * Slides a toolbar and three companion views up out of sight as the content scrolls down, and back
 * as it scrolls up, all by one shared offset. The setters supply the views and toolbarHeight. Each
 * vertical scroll change is averaged into smoothedDelta, added to scrollOffset, clamped, and
 * applied negated as translationY.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class WebScrollView extends ScrollView {

    public View toolbar;
    public View articleMode;
    public View articleModeBack;
    public int toolbarHeight;
    public View ttsMode;
    public float smoothedDelta;
    public int scrollOffset = 0;

    public final void clampScrollOffset() {
        // Keeps scrollOffset in 0..toolbarHeight, so the views move at most one toolbar height.
        if (scrollOffset > toolbarHeight) scrollOffset = toolbarHeight;
        else if (scrollOffset < 0) scrollOffset = 0;
    }

    public WebScrollView(Context context) {
        super(context);
    }

    public WebScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // ignore mostly horizontal scrolling
        if(Math.abs(oldl - l) > Math.abs(oldt - t))
            return;
        // null until the views are set
        if (toolbar == null)
            return;
         // smooth the scroll delta
        smoothedDelta += (t - oldt);
        // Each delta counts half and older ones fade: deltas of 20 then 20 give 10 then 15.
        smoothedDelta /= 2F;
        // The compound assignment truncates the float sum back to int.
        scrollOffset += smoothedDelta;
        clampScrollOffset();
        articleMode.setTranslationY(-scrollOffset);
        articleModeBack.setTranslationY(-scrollOffset);
        toolbar.setTranslationY(-scrollOffset);
        ttsMode.setTranslationY(-scrollOffset);
    }

    public void setArticleMode(View articleMode) {
        this.articleMode = articleMode;
    }

    public void setArticleModeBack(View articleModeBack) {
        this.articleModeBack = articleModeBack;
    }

    public void setTTSMode(View ttsMode) {
        this.ttsMode = ttsMode;
    }

    public void setToolbar(View toolbar) {
        this.toolbar = toolbar;
    }

    public void setToolbarHeight(int toolbarHeight) {
        this.toolbarHeight = toolbarHeight;
    }
}
