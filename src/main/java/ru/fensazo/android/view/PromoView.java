/*
 * Shows a self-rotating promo carousel. A pager, a row of indicator circles beneath it and a
 * centered progress bar are built in initViews. setPromos hides the progress bar and either hides
 * the whole view when there are no promos or installs a PromoAdapter and hands it to the circles.
 * While attached to a window, run advances the pager every 5000 ms. The adapter picks a layout per
 * promo type, fills its text, records a banner view in analytics, and sets a click handler that
 * records a click and opens the target.
 */
package ru.fensazo.android.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.object.ApiPromoObject;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.util.AndroidUtils;

public class PromoView extends RelativeLayout implements Runnable {
  public ViewPager pager;
  public PromoAdapter adapter;
  public CirclesLayout circles;
  /**
   * One Handler serves as the timer. onAttachedToWindow starts the 5000 ms loop, run re-posts it
   * and onDetachedFromWindow cancels it.
   */
  public Handler handler = new Handler();
  public CustomProgressBar progressBar;

  public PromoView(Context context) {
    super(context);
    initViews();
  }

  public PromoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public PromoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  public void initViews() {
    setGravity(RelativeLayout.CENTER_IN_PARENT);

    progressBar = new CustomProgressBar(getContext());
    LayoutParams lp = new LayoutParams(AndroidUtils.scaleToDensity(60),
      AndroidUtils.scaleToDensity(60));
    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    progressBar.setLayoutParams(lp);
    addView(progressBar);

    pager = new ViewPager(getContext());
    pager.setId(R.id.pager);
    addView(pager);

    int padding = AndroidUtils.scaleToDensity(2);
    circles = new CirclesLayout(getContext());
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.addRule(RelativeLayout.BELOW, R.id.pager);
    params.topMargin = padding;
    circles.setLayoutParams(params);
    circles.setPadding(padding, padding, padding, padding);
    addView(circles);

    // The circles listen to page changes so the highlighted dot follows swipes and the automatic
    // rotation.
    pager.addOnPageChangeListener(circles);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The first rotation happens 5000 ms after attaching, not at once.
    handler.postDelayed(this, 5000);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Removing this runnable stops the loop, so a detached view does not keep moving its pager.
    handler.removeCallbacks(this);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    try {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pager is given the full height from the parent's spec. The extra scaleToDensity(20)
        // on top is room for the row of circles below it.
        int pagerHeight = MeasureSpec.getSize(heightMeasureSpec);
        int dots = AndroidUtils.scaleToDensity(20);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), pagerHeight + dots);
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  @Override
  public void run() {
    try {
      // Returning here skips the re-post at the end, so rotation stops until the view is attached
      // again if no promos were set by the first tick.
      if (adapter == null) {
        return;
      }

      if (adapter.getDataCount() > 1) {
        // Wraps to the first page after the last. With 3 promos on page 2, (2 + 1) % 3 = 0.
        int nextPage = (pager.getCurrentItem() + 1) % adapter.getDataCount();
        pager.setCurrentItem(nextPage, true);
      } else if (adapter.getDataCount() == 1 && pager.getCurrentItem() != 0) {
        pager.setCurrentItem(0, true);
      }

    } catch (NullPointerException npe) {
      npe.printStackTrace();
    }

    // Re-posting keeps the loop going, also after a caught NullPointerException.
    handler.postDelayed(this, 5000);
  }

  public void setProgress(boolean value) {
    progressBar.setVisibility(value ? VISIBLE : GONE);
  }

  public void setPromos(List<ApiPromoObject> list) {
    setProgress(false);

    // A null or empty list hides the whole carousel, and any earlier adapter stays in place.
    if (list == null || list.size() == 0) {
      PromoView.this.setVisibility(GONE);
      return;
    } else {
      adapter = new PromoAdapter(list);
      pager.setAdapter(adapter);

      // Replaces any earlier pager layout params with match-parent width and wrap-content height.
      LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT);
      pager.setLayoutParams(lp);

      // The circles take their dot count from the same adapter the pager uses.
      circles.setSource(adapter);
    }
  }

  /**
   * Maps promo items to page views. getLayoutId chooses the layout for a position and fillItemView
   * binds it. getDataCount reports the number of real items, which run uses for its wrap-around.
   */
  public class PromoAdapter extends InfinitePagerAdapter {
    public final List<ApiPromoObject> items;

    public PromoAdapter(List<ApiPromoObject> itemsList) {
      items = itemsList;
    }

    @Override
    public int getLayoutId(int position) {
      final ApiPromoObject item = items.get(position);
      switch (item.type) {
        case "magazine":
          return R.layout.item_promo_issue;
        case "issue":
          return R.layout.item_promo_issue;
        case "category":
          return R.layout.item_promo_category;
        case "article":
          return R.layout.item_promo_article;
        case "url":
            return R.layout.item_promo_image;
        default:
          return 0;
      }
   }

   @Override
   public void fillItemView(View view, int position) {
      final ApiPromoObject item = items.get(position);

      ImageProgressView img = (ImageProgressView) view.findViewById(R.id.promo_image_view);
      // The success and error callbacks are empty, so a failed image load leaves the rest of the
      // page bound normally.
      img.loadImage(item.getImageUrl(), 0, 0, new DownloadManager.Callback() {
          @Override public void onSuccess(Object data) {
          }

          @Override public void onError(Throwable cause) {
          }
      });

      // A banner view is tracked every time a page is filled, so the count depends on how often
      // the pager builds or rebuilds pages.
      BaseFensazoApp.getAnalyticsStrategy().trackBannerView(String.valueOf(FensazoTokenObject.getCurUserId()), item.placeTag, item.bannerName);

      // A type with no case here gets only its image and the view tracking, with no text or click
      // handler.
      switch (item.type) {
        case "magazine":
          bindIssueItem(view, item, false);
          break;
        case "issue":
          bindIssueItem(view, item, true);
          break;
        case "category":
          bindCategoryItem(view, item);
          break;
        case "article":
          bindArticleItem(view, item);
          break;
        case "url":
            bindUrlItem(view, item);
          break;
      }
   }

   public final void bindUrlItem(View view, final ApiPromoObject item) {
        // An empty or null name or description hides its text view instead of showing blank space.
        if (item.bannerName != null && !item.bannerName.equals("")) {
            ((TextView) view.findViewById(R.id.title_text_view)).setText(item.bannerName);
        } else {
            view.findViewById(R.id.title_text_view).setVisibility(View.GONE);
        }

        if (item.bannerDescription != null && !item.bannerDescription.equals("")) {
            ((TextView) view.findViewById(R.id.description_text_view)).setText(item.bannerDescription);
        } else {
            view.findViewById(R.id.description_text_view).setVisibility(View.GONE);
        }

        view.setOnClickListener(v -> {
            BaseFensazoApp.getAnalyticsStrategy().trackBannerClick(String.valueOf(FensazoTokenObject.getCurUserId()), item.placeTag, item.bannerName);
            // The promo URL is opened with a generic VIEW intent. If no app can handle it, a short
            // toast is shown instead.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(item.url));
            try {
                PromoView.this.getContext().startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(PromoView.this.getContext(), R.string.browser_not_found, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public final void bindCategoryItem(View view, final ApiPromoObject item) {
        ((TextView) view.findViewById(R.id.description_text_view)).setText(item.bannerDescription);
        view.setOnClickListener(v -> {
            BaseFensazoApp.getAnalyticsStrategy().trackBannerClick(String.valueOf(FensazoTokenObject.getCurUserId()), item.placeTag, item.bannerName);
            // The click handlers require PromoView to sit in a BaseActivity context. Any other
            // context makes this cast throw.
            BaseActivity activity = (BaseActivity) PromoView.this.getContext();
            MainActivity.openJournals(item.id, activity);
        });
    }

    public final void bindArticleItem(View view, final ApiPromoObject item) {
        ((TextView) view.findViewById(R.id.description_text_view)).setText(item.bannerDescription);

        CategoryObject category = null;
        // Only the first of the item's category ids is used to find a category name. With no ids,
        // or no match, the category label is hidden.
        if (item.magazineCategoryId != null && item.magazineCategoryId.size() > 0) {
            category = CategoryObject.findById(item.magazineCategoryId.get(0));
        }

        if (category != null)
            ((TextView) view.findViewById(R.id.category_text_view)).setText(category.name);
        else
            view.findViewById(R.id.category_text_view).setVisibility(View.GONE);

        view.setOnClickListener(v -> {
            BaseFensazoApp.getAnalyticsStrategy().trackBannerClick(String.valueOf(FensazoTokenObject.getCurUserId()), item.placeTag, item.bannerName);
            BaseActivity activity = (BaseActivity) PromoView.this.getContext();
            // The progress indicator is shown before opening the issue or article.
            activity.showProgress();
            MainActivity.openIssueOrArticle(item.id, item.issueId, activity);
        });
        // Formats only the issue date, with an empty prefix. The " | " separator below is added
        // only when this result is non-empty.
        String numAndDate = IssueObject.getNumAndDate("", item.issueDate,null, 0);

        ((TextView) view.findViewById(R.id.date_and_number_text_view)).setText(item.magazineName);
        ((TextView) view.findViewById(R.id.date)).setText(numAndDate.isEmpty() ? "" : (" | " + numAndDate));
    }

    public final void bindIssueItem(View view, final ApiPromoObject item, final boolean isIssue) {
        ((TextView) view.findViewById(R.id.title_text_view)).setText(isIssue ? item.magazineName : item.name);
        ((TextView) view.findViewById(R.id.description_text_view)).setText(item.bannerDescription);
        String numAndDate = "";
        if (item.issueDate != null && item.issueNumber != null) {
            // Built only when both number and date are present. An issue number of "12" gives "12
            // | " followed by the formatted date.
            numAndDate = item.issueNumber + " | " + IssueObject.getNumAndDate("", item.issueDate, null, 0);
        }

        // The number and date line is shown only for the "issue" type. Magazine banners, and
        // issues missing either value, hide it.
        if (isIssue && !numAndDate.isEmpty()) {
            ((TextView) view.findViewById(R.id.date_and_number_text_view)).setText(numAndDate);
        } else {
            view.findViewById(R.id.date_and_number_text_view).setVisibility(View.GONE);
        }

        view.setOnClickListener(v -> {
            BaseFensazoApp.getAnalyticsStrategy().trackBannerClick(String.valueOf(FensazoTokenObject.getCurUserId()), item.placeTag, item.bannerName);
            BaseActivity activity = (BaseActivity) PromoView.this.getContext();
            // The issue banner opens by its item id, the magazine banner by its issueId.
            if (isIssue) {
                MainActivity.loadIssues(item.id, activity);
            } else {
                MainActivity.loadIssues(item.issueId, activity);
            }
        });
    }

    @Override
   public int getDataCount() {
      // Counts the real promo items, not the page positions the base adapter may expose.
      return items.size();
   }
  }
}
