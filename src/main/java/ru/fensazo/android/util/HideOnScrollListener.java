/*
 * Shows targetView whenever the list stops scrolling and sets it to GONE while it is dragged or
 * settling. targetView must be assigned before the listener is attached.
 */
package ru.fensazo.android.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HideOnScrollListener extends RecyclerView.OnScrollListener {

    public View targetView;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE)
            targetView.setVisibility(View.VISIBLE);
        else
            targetView.setVisibility(View.GONE);
    }
}
