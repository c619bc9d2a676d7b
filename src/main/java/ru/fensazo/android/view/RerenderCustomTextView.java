/*
 * Calls its callback's onSuccess with null after every draw pass. A caller can then react each
 * time the text has actually been rendered, not just once.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import ru.fensazo.android.api.download.DownloadManager;

public class RerenderCustomTextView extends CustomTextView {
    public DownloadManager.Callback callback;

    public RerenderCustomTextView(Context context) {
        super(context);
    }

    public RerenderCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RerenderCustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no callback set, drawing behaves like the parent text view.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void setCallback(DownloadManager.Callback callback) {
        this.callback = callback;
    }
}
