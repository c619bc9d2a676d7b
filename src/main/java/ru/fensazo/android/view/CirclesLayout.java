/*
 * Draws a row of dot indicators for a ViewPager. setSource creates one ImageView per page, with
 * the first dot filled. As a page-change listener, onPageSelected fills the dot for the selected
 * page and empties the rest. With an InfinitePagerAdapter, dots count the real data items, and
 * pager positions are mapped back through getRealPosition.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.fensazo.android.R;

public class CirclesLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    public final int padding;
    public PagerAdapter mPagerAdapter;

    public CirclesLayout(Context context) {
        super(context);
        padding = getPadding();
        init();
    }

    private int getPadding() {
        // Converts 2 dp to pixels, rounding to the nearest: a density of 3.0 gives 6.5, truncated
        // to 6 px.
        return (int)(2.0f * this.getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void init() {
        this.setOrientation(HORIZONTAL);
        this.setBackgroundResource(R.drawable.circles_background);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // No-op
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // No-op
    }

    @Override
    public void onPageSelected(int position) {
        int realPosition = position;
        if (mPagerAdapter instanceof InfinitePagerAdapter) {
            realPosition = ((InfinitePagerAdapter) mPagerAdapter).getRealPosition(position);
        }
        setIndicator(realPosition);
    }

    private void setIndicator(int position) {
        int count = getChildCount();
        // Out-of-range positions are ignored, including any selection before setSource has added
        // dots.
        if (position < 0 || position >= count) {
            return;
        }
        ImageView image;
        for (int i = 0; i < count; i++) {
            // Every child is one of the ImageViews added by setSource.
            image = (ImageView) getChildAt(i);
            if (i == position)
                image.setImageResource(R.drawable.circle_black_solid);
            else
                image.setImageResource(R.drawable.circle_black_empty);
        }
    }

    public void setSource(PagerAdapter mPagerAdapter) {
        // Old dots are removed first, so calling setSource again does not append to them.
        removeAllViews();

        this.mPagerAdapter = mPagerAdapter;
        int count = mPagerAdapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) mPagerAdapter).getDataCount() :  mPagerAdapter.getCount();

        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            point.setImageResource((i == 0) ? R.drawable.circle_black_solid : R.drawable.circle_black_empty);
            point.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            point.setAdjustViewBounds(true);
            // The padding on each side gives a gap of two paddings between neighbouring dots.
            point.setPadding(padding, 0, padding, 0);
            addView(point);
        }
    }
}
