/*
 * Runs a tutorial of five image pages in a ViewPager, with a row of dot indicators below it.
 * onViewCreated rebuilds the static page array and publishes it as currentPages. The pager adapter
 * and each PageFragment read that array back through getPages, so page lookups rely on
 * onViewCreated having run first. Each page fragment receives its position as the "page" argument
 * and shows the image at that index, and the fifth page adds a button that goes back. Selecting a
 * page makes its dot solid and the other dots empty.
 */
package ru.fensazo.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;

public final class HelpFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    @BindView(R.id.circles)
    public LinearLayout mCirclesLayout;

    @BindView(R.id.pager)
    public ViewPager mPager;

    /**
     * Initial array, replaced with an equal new one in onViewCreated.
     */
    public static Page[] pages = {
            new ImagePage(R.drawable.tutorial1),
            new ImagePage(R.drawable.tutorial2),
            new ImagePage(R.drawable.tutorial3),
            new ImagePage(R.drawable.tutorial4),
            new ImagePage(R.drawable.tutorial6)
    };

    /**
     * Must match the number of pages, because initCircles creates this many dots and
     * updatePageIndicator indexes them; onViewCreated resets it from pages.length.
     */
    public static int pageCount= 5;
    /**
     * Null until onViewCreated assigns it, and the adapter and page fragments read their pages
     * only from here.
     */
    public static Page[] currentPages;

    public int currentPosition;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_welcome;
    }

    public static Page[] getPages() {
        return currentPages;
    }

    /**
     * Static, so it holds no reference to the fragment; both the count and the pages come from the
     * static getPages.
     */
    private static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getPages().length;
        }

        @Override
        public Fragment getItem(int position) {
            return getPages()[position].createFragment(position);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseFensazoApp.getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_welcomepresentationscreen);
        pages=new  Page[] {
                new ImagePage(R.drawable.tutorial1),
                new ImagePage(R.drawable.tutorial2),
                new ImagePage(R.drawable.tutorial3),
                new ImagePage(R.drawable.tutorial4),
                new ImagePage(R.drawable.tutorial6)
             };

        pageCount = pages.length;
        currentPages=pages;

        ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        initCircles();

        mPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        updatePageIndicator(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public final void initCircles() {
        // Converts 2 dp to pixels, rounded, e.g. density 3.0 gives 6.5, cast to 6 px of padding on
        // each side of a dot.
        final int mSpaceBetweenCircles = (int) ((2 * getResources().getDisplayMetrics().density) + 0.5f);
        for (int i = 0; i < pageCount; i++) {
            ImageView circleImageView = new ImageView(getActivity());
            circleImageView.setImageResource(R.drawable.circle_white_empty);
            circleImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            circleImageView.setAdjustViewBounds(true);
            circleImageView.setPadding(mSpaceBetweenCircles, 0, mSpaceBetweenCircles, 0);
            mCirclesLayout.addView(circleImageView);
        }
        // Marks the pager's current item, usually 0 on first setup, as the solid dot.
        updatePageIndicator(mPager.getCurrentItem());
    }

    public final void updatePageIndicator(int position) {
        // When moving from the last index to pageCount the dots fade out over 200 ms, when moving
        // back they fade in, and landing on pageCount from elsewhere hides them at once.
        if (currentPosition == pageCount - 1 && position == pageCount) {
            mCirclesLayout.animate().setDuration(200).alpha(0).start();
        } else if (currentPosition == pageCount && position == pageCount - 1) {
            mCirclesLayout.animate().setDuration(200).alpha(1).start();
        } else if (position == pageCount) {
            mCirclesLayout.setAlpha(0);
        }

        // With 5 pages, position 2 makes dot 2 solid and the other four empty; a position of
        // pageCount or more leaves the icons unchanged.
        if (position < pageCount) {
            for (int i = 0; i < pageCount; i++) {
                ImageView circleImageView = (ImageView) mCirclesLayout.getChildAt(i);
                if (i == position) {
                    circleImageView.setImageResource(R.drawable.circle_white_solid);
                } else {
                    circleImageView.setImageResource(R.drawable.circle_white_empty);
                }
            }
        }
        // Stored so the next call can tell which way the fade should go.
        currentPosition = position;
    }

    private static abstract class Page {
        public abstract Fragment createFragment(int offset);
    }

    public static class PageFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_welcome_part_page, container, false);
        }


        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            // The "page" argument is set by ImagePage.createFragment and indexes getPages, whose
            // entries are all ImagePage here.
            final int p = getArguments().getInt("page");
            final ImagePage page = (ImagePage) getPages()[p];
            ((ImageView) view.findViewById(R.id.bg)).setImageResource(page.resId);

            // Index 4 is the last of the five pages; only there the next button appears, and it
            // triggers a back press on the activity.
            if(p==4) {
                View b = view.findViewById(R.id.next_button);
                b.setVisibility(View.VISIBLE);
                b.setOnClickListener(v -> {
                    getActivity().onBackPressed();
                });
            }
        }
    }

    private static class ImagePage extends Page {
        @DrawableRes
        public final int resId;

        public ImagePage(@DrawableRes int resId) {
            this.resId = resId;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment f = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("page", position);
            f.setArguments(args);
            return f;
        }
    }
}
