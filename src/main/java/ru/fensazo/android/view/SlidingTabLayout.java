package ru.fensazo.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.fensazo.android.R;

import unnamed.TabStrip;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then call
 * {@link #setViewPager(ViewPager)} providing it with the ViewPager.
 * </p>
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Margin, in dp, kept to the left of the selected tab when scrolling to it.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    public int tabScrollOffset;
    public int tabLayoutResId;
    public int tabTitleId;
    public final TabStrip tabStrip;
    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public Typeface typeface;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24dp to pixels, e.g. 48px at density 2.
        tabScrollOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        typeface = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_name_default));

        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     *
     * @param viewPager - viewpager to provide pages to display
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears old tabs so a repeated call doesn't duplicate them; a null pager leaves the strip
        // empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Tab scrolling follows this internal listener; any outside listener must go through
            // setOnPageChangeListener to be forwarded.
            viewPager.addOnPageChangeListener(new PageChangeListener());
            populateTabs();
            tabStrip.setSelectedTab(viewPager.getCurrentItem());
        }
    }

    public TextView createTabView(final Context context) {
        TextView slidingTab = new TextView(context);
        slidingTab.setGravity(Gravity.CENTER);
        slidingTab.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text_color));
        slidingTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        slidingTab.setTypeface(typeface);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            slidingTab.setBackgroundResource(outValue.resourceId);
        }

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        slidingTab.setPadding(padding, padding, padding, padding);

        return slidingTab;
    }

    public final void populateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        // One tab per adapter page; the adapter must be set before this is called.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (tabLayoutResId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip,
                        false);
                // A custom layout without the given title id leaves tabTitleView null, falling
                // back to the root if it is a TextView.
                tabTitleView = (TextView) tabView.findViewById(tabTitleId);
            }

            if (tabView == null) {
                tabView = createTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            CharSequence tabTitle = adapter.getPageTitle(i);
            if (tabTitle != null) {
                // If neither the custom title nor the root is a TextView, a non-null title throws
                // here.
                tabTitleView.setText(tabTitle);
            }

            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            scrollToPosition(viewPager.getCurrentItem(), 0);
        }
    }

    public final void scrollToPosition(int position, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range positions are ignored, e.g. while tabs are still being built.
        if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The first tab at rest stays flush left; otherwise the selected tab keeps the offset
            // margin.
            if (position > 0 || positionOffset > 0) {
                // If we're not at the first child or are mid-scroll, make sure we obey the offset
                targetScrollX -= tabScrollOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public int mScrollState;

        // page scrolled
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            View selectedTitle = tabStrip.getChildAt(position);
            // Scrolls partway by the fraction of the current tab's width, e.g. offset 0.5 on a
            // 200px tab adds 100px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToPosition(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        // scroll state changed
        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        // page selected
        @Override
        public void onPageSelected(int position) {
            // idle
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setSelectedTab(position);
                scrollToPosition(position, 0);
            }

            // settling
            if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
                tabStrip.setSelectedTab(position);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the clicked tab's index by identity to select its page.
            for (int i=0; i<tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

}
