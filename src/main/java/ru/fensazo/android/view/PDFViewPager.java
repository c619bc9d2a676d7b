/*
 * A ViewPager for PDF pages that lets a zoomed PDFView take horizontal drags before the pager
 * turns the page. ViewPager asks canScroll whether a child under the touch point can scroll by dx.
 * This override searches the touched children and, for a PDFView, asks canScrollPdf, which
 * compares the page's offset and zoomed width with the display width. All other touch handling
 * goes to ViewPager, except that exceptions thrown from onTouchEvent are swallowed.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.github.paperrose.pdfviewer.PDFView;

public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context) {
        super(context);
    }

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return true if PDFView can scroll horizontally to move to the selected dx
     */
    public final boolean canScrollPdf(PDFView v, int dx, int x) {
        // The checks below use the page width scaled by zoom and the current x offset; an offset
        // near 0 is treated as the left edge and negative offsets as scrolled right.
        float zoom = v.getZoom();
        float screenWidth = getSizeScreen();
        float viewWidth = v.getOptimalPageWidth() * zoom;
        float currentOffset = v.getCurrentXOffset();
        // Right edge: a leftward drag (dx < 0) cannot move the page once its right edge is within
        // one pixel of the screen width. For example, with a screen of 1080 and a page of 1080 at
        // zoom 2 (width 2160), offset -1080 puts the edge at 1080, so this returns false and the
        // pager turns the page; at offset -500 it returns true.
        if ((currentOffset + viewWidth <= screenWidth + 1) && dx < 0) {
            return false;
        }
        // Check left bound
        if ((currentOffset >= -1) && dx > 0) {
            return false;
        }
        return true;
    }

    /**
     * Full display width in pixels from the default display, not this view's width, so the
     * right-edge check compares against the screen rather than the pager.
     */
    private int getSizeScreen()
    {
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }



    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Only the children of v are tested, topmost first; v itself is never asked whether it can
        // scroll.
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            // Count backwards - let topmost views consume scroll distance
            // first.

            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                // A child counts when the touch point, shifted by v's scroll, falls inside its
                // bounds, and it is either a PDFView that canScrollPdf allows or contains a
                // scrollable view found by a recursive search in the child's own coordinates.
                if ((x + scrollX) >= child.getLeft()
                        && (x + scrollX) < child.getRight()
                        && (y + scrollY) >= child.getTop()
                        && (y + scrollY) < child.getBottom()
                        && (child instanceof PDFView
                        && canScrollPdf((PDFView) child, dx, x)
                        || canScroll(child, true, dx, x + scrollX
                        - child.getLeft(), y + scrollY - child.getTop()))) {


                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_MOVE) {
            return super.onInterceptTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        try {
            // Any exception from ViewPager's touch handling is dropped and reported as an
            // unhandled event.
            handled = super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }

        return handled;
    }

    @Override
    public void setCurrentItem(int item) {

        // Logs each requested page index at error level before switching pages.
        Log.e("setCurrentItem", Integer.toString(item));

        super.setCurrentItem(item);
    }
}
