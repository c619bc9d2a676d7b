// Stand-in for com.github.paperrose.pdfviewer.PDFView (not served by any registry): a plain view
// that renders nothing and reports an unzoomed page the width of the view at offset 0.
package com.github.paperrose.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getZoom() {
        return 1f;
    }

    public float getOptimalPageWidth() {
        return getWidth();
    }

    public float getCurrentXOffset() {
        return 0f;
    }
}
