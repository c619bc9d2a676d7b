/*
 * A ViewPager adapter that makes a finite data set look endless. It reports a large page count and
 * maps every pager position back to a data index with modulo. Subclasses supply the data size, a
 * layout for each item and the code that fills an inflated view. Pages are plain views that serve
 * as their own keys.
 */
package ru.fensazo.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public abstract class InfinitePagerAdapter extends PagerAdapter {

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 7 with 3 items maps to item 1; with no items the raw position is kept and
        // passed on to getLayoutId.
        int actualPosition = position;
        int count = getDataCount();
        if (count > 0) {
            actualPosition %= count;
        }
        // Inflated without a parent, so the layout params from the item layout's root are not
        // applied before addView.
        View view = LayoutInflater.from(container.getContext()).inflate(getLayoutId(actualPosition), null);
        // A NullPointerException while filling or adding is printed and swallowed, and the view is
        // still returned even if it was never attached to the container.
        try {
            fillItemView(view, actualPosition);
            container.addView(view);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Uses the same modulo mapping as instantiateItem, but an empty data set yields 0 instead of
     * the raw position.
     */
    public int getRealPosition(int position) {
        final int count = getDataCount();
        if (count == 0) {
            return 0;
        }
        return position % count;
    }

    public abstract void fillItemView(View view, int position);

    @LayoutRes
    public abstract int getLayoutId(int position);

    public abstract int getDataCount();

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // With one item or none the real count is returned, so a single page does not scroll.
        int count = getDataCount();
        // a large count lets the pager scroll endlessly
        return count > 1 ? 10000 : count;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }
}
