/*
 * Shows the welcome screen: a ViewPager of tutorial image pages that ends in a login page, with a
 * row of dot indicators for the image pages. onViewCreated picks the page set from the
 * "tutorialShown" preference and stores it and the image-page count in static fields. It then
 * attaches the adapter, builds the dots and registers itself as page listener. The adapter and the
 * nested PageFragment read those static fields, so the fields must be set before the adapter is
 * attached. Page changes go through onPageSelected into updateCircles, which highlights the
 * current dot and fades the row out on the login page.
 */
package ru.fensazo.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.api.SharedPreferencesAPI;

public class WelcomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
  /**
   * Page set used once the tutorial has been seen: a single login page with auto-login on.
   */
  public static final Page[] loginOnlyPages = {
      new LoginPage(false, true)
  };
  /**
   * Number of image pages, which is also the number of dots and the pager index of the login page;
   * onViewCreated sets it to 6 for the tutorial or 0 for login only.
   */
  public static int pageCount = 6;
  @BindView(R.id.circles)
  public LinearLayout mCirclesLayout;
  @BindView(R.id.pager)
  public ViewPager mPager;
  public ScreenSlidePagerAdapter pagerAdapter;
  /**
   * Last position passed to updateCircles, used to tell whether the pager moved between the last
   * image page and the login page.
   */
  public int currentPosition;
  /**
   * Static so that the adapter and PageFragment, which hold no reference to this fragment, can
   * read the page set chosen in onViewCreated.
   */
  public static Page[] currentPages;
  /**
   * onViewCreated replaces this with an array of the same images whose login page has auto-login
   * off.
   */
  public static Page[] tutorialPages = {
      new ImagePage(R.drawable.tutorial1),
      new ImagePage(R.drawable.tutorial2),
      new ImagePage(R.drawable.tutorial3),
      new ImagePage(R.drawable.tutorial4),
      new ImagePage(R.drawable.tutorial5),
      new ImagePage(R.drawable.tutorial6),
      new LoginPage(false, true)};

  public static Page[] getCurrentPages()
  {
    return currentPages;
  }
  public static int getPageCount()
  {
    return pageCount;
  }


  @Override
  public int getLayoutResId() {
    return R.layout.fragment_welcome;
  }

  public final void setupCircles() {
    int i;

    // Converts 2dp to pixels with rounding; density 3.0 gives 6.5, truncated to 6px of padding on
    // each side of a dot.
    int sizeInPx = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);

    // Adds one empty dot per image page; no dots are added when pageCount is 0.
    for (i = 0; i < pageCount; i++) {
      ImageView c = new ImageView(getActivity());
      c.setImageResource(R.drawable.circle_white_empty);
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      c.setLayoutParams(params);
      c.setAdjustViewBounds(true);
      c.setPadding(sizeInPx, 0, sizeInPx, 0);
      mCirclesLayout.addView(c);
    }
    // Marks the pager's current page, normally 0, with the solid dot.
    updateCircles(mPager.getCurrentItem());
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    updateCircles(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  public final void updateCircles(int position) {

    try {
      // With pageCount 6, moving from index 5 to 6 (the login page) fades the dots out over 200
      // ms, and moving back from 6 to 5 fades them in. Reaching 6 any other way hides them at
      // once; this includes the login-only case, where position 0 equals pageCount 0.
      if (currentPosition == pageCount - 1 && position == pageCount) {
        mCirclesLayout.animate()
                      .setDuration(200)
                      .alpha(0.0f)
                      .start();
      }
      else if (currentPosition == pageCount && position == pageCount - 1) {
        mCirclesLayout.animate()
                      .setDuration(200)
                      .alpha(1.0f)
                      .start();
      }
      else if (position == pageCount) {
        mCirclesLayout.setAlpha(0.0f);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Dot images change only for image pages; on the login page they keep their last look while
    // hidden.
    if (position < pageCount)
      for (int i = 0; i < pageCount; i++) {
        ImageView c = (ImageView) mCirclesLayout.getChildAt(i);
        if (i == position)
          c.setImageResource(R.drawable.circle_white_solid);
        else
          c.setImageResource(R.drawable.circle_white_empty);
      }

    currentPosition = position;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);


    // When the tutorial has been seen, the pager opens straight on the login page and no analytics
    // screen event is sent.
    boolean tutorialShown = SharedPreferencesAPI.getBoolean("tutorialShown");
     tutorialPages = new Page[]{
        new ImagePage(R.drawable.tutorial1),
        new ImagePage(R.drawable.tutorial2),
        new ImagePage(R.drawable.tutorial3),
        new ImagePage(R.drawable.tutorial4),
        new ImagePage(R.drawable.tutorial5),
        new ImagePage(R.drawable.tutorial6),
        new LoginPage(false, false)};


     if (tutorialShown) {
       pageCount = 0;
       currentPages = WelcomeFragment.loginOnlyPages;
     } else {
       BaseFensazoApp.getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_welcomepresentationscreen);
       currentPages = tutorialPages;
       // The login page is left out of the count, so 7 pages give 6 dots.
       pageCount = tutorialPages.length - 1;
     }
    // currentPages must already be set here, because the adapter reads it for its count and its
    // items.
    pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
    mPager.setAdapter(pagerAdapter);

    // setupCircles reads the pager's current item, so the adapter is attached first.
    setupCircles();
    mPager.addOnPageChangeListener(this);
    SharedPreferencesAPI.getBoolean(MainFragment.expiredMsgKey);
  }

  public void goToLastPage() {
    // Index pageCount is the login page, the last entry of either page set.
    mPager.setCurrentItem(pageCount);
  }

  /**
   * One pager entry, which builds its own fragment for a given position.
   */
  private abstract static class Page {
    public abstract Fragment createFragment(int position);
  }

  private static class ImagePage extends Page {
    @DrawableRes
    public final int imageRes;

    public ImagePage(@DrawableRes int imageRes) {
      this.imageRes = imageRes;
    }

    @Override
    public Fragment createFragment(int position) {
      // Only the position is passed on; PageFragment looks up its ImagePage again in currentPages
      // to get the image.
      Fragment page = new PageFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("page", position);
      page.setArguments(bundle);
      return page;
    }
  }

  private static class LoginPage extends Page {
    public LoginFragment loginFragment = null;

    public final boolean registerMode;
    public final boolean autoLogin;

    public LoginPage(boolean registerMode, boolean autoLogin) {
      this.registerMode = registerMode;
      this.autoLogin = autoLogin;
    }

    @Override
    public Fragment createFragment(int position) {
      // Keeps the most recently created login fragment in loginFragment. autoLogin is passed as
      // the "autologin" argument, while register mode is set directly on the fragment.
      loginFragment = new LoginFragment();
      Bundle bundle = new Bundle();
      bundle.putBoolean("autologin", autoLogin);
      loginFragment.setArguments(bundle);
      loginFragment.setRegisterMode(registerMode);
      return loginFragment;
    }
  }

  private static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    public ScreenSlidePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return currentPages.length;
    }

    @Override
    public Fragment getItem(int position) {
      return currentPages[position].createFragment(position);
    }

    @Override
    public Parcelable saveState() {
      // Returning null keeps no page fragment state in the pager's saved state.
      return null;
    }
  }

  public static WelcomeFragment getWelcomeFragment(FragmentActivity activity)
  {
    // Expects the fragment in the fragments_layout container to be this welcome fragment.
    return (WelcomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragments_layout);
  }

  public static class PageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_welcome_part_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      try {
      // pageN indexes the shared currentPages array, and the cast below expects an image page at
      // that index.
      int pageN = getArguments().getInt("page");
        Page currentPage = WelcomeFragment.getCurrentPages()[pageN];

        ImagePage page = (ImagePage) currentPage;
        ((ImageView) view.findViewById(R.id.bg)).setImageResource(page.imageRes);

        // Only the last image page (index 5 when there are 6 image pages) shows the next button,
        // which jumps to the login page.
        if( pageN == WelcomeFragment.getPageCount() - 1 ){
          View nextButton = view.findViewById(R.id.next_button);
          nextButton.setVisibility(View.VISIBLE);
          nextButton.setOnClickListener(v ->
            WelcomeFragment.getWelcomeFragment(PageFragment.this.getActivity()).goToLastPage()
          );
        }


      } catch (Exception e) {
        // Any failure here is printed and logged under "Error", and the page is left without its
        // image or button.
        e.printStackTrace();
        Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
      }
    }
  }
}
