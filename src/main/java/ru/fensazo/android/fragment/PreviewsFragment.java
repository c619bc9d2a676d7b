/*
 * Full-screen image gallery: the image URLs, title and start position come from arguments set by
 * putArguments, and each URL is shown in a zoomable view inside a ViewPager. A row of dots under
 * the pager marks the current page, with one dot per image, and is updated from the page-change
 * listener. The toolbar gets a tinted back arrow, and Home goes back. onViewCreated must load
 * imageUrls before the adapter, the dots or highlightCircle use it.
 */
package ru.fensazo.android.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.dialog.FensazoSearchDialog;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.view.ZoomableImageProgressView;

public final class PreviewsFragment extends BaseFragment {
  @BindView(R.id.toolbar) public Toolbar toolbar;
  @BindView(R.id.pager) public ViewPager pager;
  @BindView(R.id.circles) public LinearLayout circlesLayout;

  public String[] imageUrls;

  @Override public int getLayoutResId() {
    return R.layout.fragment_previews;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Read first because the adapter, the dot row and highlightCircle all index into this array.
    imageUrls = getArguments().getStringArray("images");

    BaseFensazoApp.getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_previewissuescreen);

    getBaseActivity().setSupportActionBar(toolbar);
    ActionBar supportActionBar = getBaseActivity().getSupportActionBar();
    supportActionBar.setDisplayHomeAsUpEnabled(true);
    supportActionBar.setDisplayShowHomeEnabled(true);
    final Drawable upArrow = getResources().getDrawable(R.drawable.ic_back).mutate();

    // Tints this mutated copy only, so other users of the same resource keep their colour.
    upArrow.setColorFilter(getResources().getColor(R.color.white_text), PorterDuff.Mode.SRC_ATOP);
    supportActionBar.setHomeAsUpIndicator(upArrow);
    getBaseActivity().setToolbarTitle(getArguments().getString("title"));

    // A 10 dp gap between pages, converted to pixels for the screen density.
    pager.setPageMargin(AndroidUtils.scaleToDensity(10));
    pager.setAdapter(new PreviewAdapter());
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override public void onPageSelected(int position) {
        PreviewsFragment.this.highlightCircle(position);
      }

      @Override public void onPageScrollStateChanged(int state) {}
    });
    // Dots appear only for two or more images; a single image hides the row.
    if (imageUrls.length > 1) {
      addCircles();
    } else {
      circlesLayout.setVisibility(View.GONE);
    }

    // Set after the listener is registered, so a non-zero start position fires onPageSelected and
    // moves the solid dot; e.g. pos 2 of 4 ends with the third dot solid.
    pager.setCurrentItem(getArguments().getInt("pos"));
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (FensazoSearchDialog.handleMenuItem(this, item)) return true;
    switch (item.getItemId()) {
      case android.R.id.home:
        getActivity().onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The keys written here are the ones onViewCreated reads back.
   */
  public void putArguments(int pos, String title, String[] imageUrls) {
    putIntArgument("pos", pos);
    putStringArgument("title", title);
    putStringArrayArgument("images", imageUrls);
  }

  /**
   * Each icon is mutated before tinting so the shared drawable keeps its colour; any exception
   * while building the menu is only printed.
   */
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    try {
      inflater.inflate(R.menu.main_fragment, menu);
      for (int i = 0; i < menu.size(); i++) {
        Drawable drawable = menu.getItem(i).getIcon();
        if (drawable != null) {
          drawable.mutate();
          drawable.setColorFilter(getResources().getColor(R.color.icon_main_color), PorterDuff.Mode.SRC_ATOP);
        }
      }
      // The search item is hidden here, yet FensazoSearchDialog still gets first chance at item
      // clicks in onOptionsItemSelected.
      menu.findItem(R.id.search).setVisible(false);
      super.onCreateOptionsMenu(menu, inflater);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * One empty dot per image, each padded on both sides by 2 dp rounded to pixels; e.g. density 3
   * gives (int)(6.0 + 0.5) = 6 px.
   */
  public final void addCircles() {
    final float scale = getResources().getDisplayMetrics().density;
    final int circlePadding = (int) (2.0f * scale + 0.5f);
    for (int i = 0; i < imageUrls.length; i++) {
      ImageView circle = new ImageView(getActivity());
      circle.setImageResource(R.drawable.circle_black_empty);
      circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      circle.setAdjustViewBounds(true);
      circle.setPadding(circlePadding, 0, circlePadding, 0);
      circlesLayout.addView(circle);
    }
    highlightCircle(0);
  }

  /**
   * An index past the last image is ignored; otherwise every dot is reset, so only the chosen one
   * is solid. The dot at child index k stands for image k.
   */
  public final void highlightCircle(int i) {
    if (i < imageUrls.length) {
      for (int k = 0; k < imageUrls.length; k++) {
        ImageView circle = (ImageView) circlesLayout.getChildAt(k);
        if (k == i) {
          circle.setImageResource(R.drawable.circle_black_solid);
        } else {
          circle.setImageResource(R.drawable.circle_black_empty);
        }
      }
    }
  }

  /**
   * One page per URL; a page view is built when the pager asks for it and removed in destroyItem,
   * and the view itself is the key checked by isViewFromObject.
   */
  private class PreviewAdapter extends PagerAdapter {
    @Override public int getCount() {
      return imageUrls.length;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      ZoomableImageProgressView imageView = new ZoomableImageProgressView(getContext());
      imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      imageView.setImageURI(imageUrls[position]);
      container.addView(imageView);
      return imageView;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override public boolean isViewFromObject(View view, Object o) {
      return view.equals(o);
    }
  }
}
