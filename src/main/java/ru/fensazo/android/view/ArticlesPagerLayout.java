/*
 * Shows an auto-advancing ViewPager of article cards under an articles title. Each of the three
 * loaders stores the caller's LoadedCallback, sets the mode flags and sends a request whose
 * response goes to the shared articlesCallback; the adapter then binds each card with image,
 * title, magazine name, issue date, favorite toggle and free or lock badge. The layout is itself
 * the Runnable that advances a page every five seconds: attaching starts it, detaching stops it,
 * and dragging the pager pauses it and disables any enclosing SwipeRefreshLayout until the pager
 * is idle again.
 */
package ru.fensazo.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.api.object.ArticlesResponse;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.fragment.MyShelfFragment;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.Articles;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.Debug;

import unnamed.ArticlesResponseCallback;
import unnamed.AddArticleFavoriteCallback;
import unnamed.RemoveArticleFavoriteCallback;
import unnamed.IssueAccessCallback;

/**
 * Содержит виджет с автоматически переключаемыми статьями.
 *
 * @see ArticlesAndIssuesLayout
 */
public final class ArticlesPagerLayout extends LinearLayout implements ViewPager.OnPageChangeListener, Runnable {

    public CustomTextView titleView;
    public SmartViewPager viewPager;
    public ArticlePagerAdapter adapter;

    /**
     * Page count used by run() for wrap-around; in list mode it is also updated when an article is
     * unfavorited.
     */
    public int itemCount = 0;
    public int pageNumber = 0;
    /**
     * Set only by loadArticleList and never reset in this class; while set, unchecking a favorite
     * removes the card.
     */
    public boolean isListMode = false;
    public SwipeRefreshLayout swipeRefreshLayout;

    public int currentPosition;
    public ArticlesResponse articlesResponse;
    /**
     * True for loadHistory and loadArticleList, false for loadArticles; read by the response
     * callback, not by this class.
     */
    public boolean reloadOnResult = true;

    /**
     * Bound to the Looper of the thread that creates the view; used only to schedule run().
     */
    public Handler handler = new Handler();

    public ArticlesAndIssuesLayout.LoadedCallback loadedCallback;

    public ResponseCallback<ArticlesResponse> articlesCallback = new ArticlesResponseCallback(this);

    public ArticlesPagerLayout(Context context) {

        super(context);
        initViews();
    }

    public ArticlesPagerLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        initViews();
    }

    public ArticlesPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        // Removes any pending advance so nothing is posted for this view after it leaves the
        // window.
        handler.removeCallbacks(this);
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        handler.postDelayed(this, 5000);

        // Walks up to the nearest SwipeRefreshLayout ancestor; without one the loop ends at null,
        // which onPageScrollStateChanged checks for.
        ViewParent viewParent = this;

        while (!(viewParent instanceof SwipeRefreshLayout) && viewParent != null) {
            viewParent = viewParent.getParent();
        }

        swipeRefreshLayout = (SwipeRefreshLayout) viewParent;
    }

    public void loadHistory(final ArticlesAndIssuesLayout.LoadedCallback loadedCallback) {

        this.loadedCallback = loadedCallback;
        reloadOnResult = true;

        // Sends the article.history method with the current token; the fourth argument is null
        // here and 1 in loadArticleList.
        FensazoApi.getApiInterface().getArticlesByMethodFavorite(
                "article.history",
                10,
                0,
                null,
                "date",
                1,
                FensazoTokenObject.getCurToken(),
                "",
                "")
                .enqueue(articlesCallback);

    }

    /**
     * Same request as loadArticles except that the fourth argument is 1 instead of null, list mode
     * is switched on and reloadOnResult stays true.
     */
    public void loadArticleList(final ArticlesAndIssuesLayout.LoadedCallback loadedCallback) {

        this.loadedCallback = loadedCallback;
        isListMode = true;
        reloadOnResult = true;

        FensazoApi.getApiInterface().getArticlesByMethodFavorite(
                "article.list",
                10,
                0,
                1,
                "date",
                1,
                FensazoTokenObject.getCurToken(),
                "date",
                "1")
                .enqueue(articlesCallback);
    }

    public void loadArticles(final ArticlesAndIssuesLayout.LoadedCallback loadedCallback) {

        this.loadedCallback = loadedCallback;
        reloadOnResult = false;

        FensazoApi.getApiInterface().getArticlesByMethodFavorite(
                "article.list",
                10,
                0,
                null,
                "date",
                1,
                FensazoTokenObject.getCurToken(),
                "date",
                "1")
                .enqueue(articlesCallback);
    }

    public void setOnTitleClickListener(OnClickListener listener) {

        titleView.setOnClickListener(listener);
    }

    @Override
    public void onPageSelected(int position) {

        if (!isListMode) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // Only an idle pager restarts the timer and re-enables pull-to-refresh; while it is
        // dragged or settling the pending advance is cancelled and the SwipeRefreshLayout is
        // disabled, so the horizontal swipe cannot start a refresh.
        boolean enable = state == ViewPager.SCROLL_STATE_IDLE;

        if (enable) {
            handler.postDelayed(this, 5000);
        } else {
            handler.removeCallbacks(this);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    @Override
    public void run() {

        try {
            if (adapter == null) {
                return;
            }

            // With several articles the pager steps forward and wraps using itemCount: with 3
            // items, position 2 goes to (2+1)%3 = 0. With exactly one it snaps back to 0 if
            // needed; with none nothing moves.
            if (adapter.getDataCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % itemCount, true);
            } else if (adapter.getDataCount() == 1) {
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0, true);
                }
            }
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
        // Reposts after every step, even after a caught exception; the early return for a null
        // adapter skips this, so the cycle stops until attaching or an idle pager restarts it.
        handler.postDelayed(this, 5000);
    }

    public ArrayList<ArticleObject> filterArticles(ArrayList<ArticleObject> articleObjects) {

        return articleObjects;
    }

    public final void initViews() {

        setOrientation(VERTICAL);

        // заголовок
        titleView = new CustomTextView(getContext());
        titleView.setTextColor(Color.BLACK);
        titleView.setText(getResources().getString(R.string.articles));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.titles_text_size));

        final int titlesPadding = getResources().getDimensionPixelOffset(R.dimen.titles_padding);
        final int mainPadding = getResources().getDimensionPixelOffset(R.dimen.main_padding);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Left margin uses main_padding; the top, right and bottom margins use titles_padding.
        params.setMargins(mainPadding, titlesPadding, titlesPadding, titlesPadding);

        titleView.setLayoutParams(params);

        int height = getResources().getDimensionPixelOffset(R.dimen.article_height);

        viewPager = new SmartViewPager(getContext());
        // The pager fills the width but has the fixed article_height.
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        viewPager.addOnPageChangeListener(this);

        int sliderWidth = getResources().getDimensionPixelOffset(R.dimen.slider_width);

        params = new LayoutParams(sliderWidth, LayoutParams.WRAP_CONTENT);
        params.topMargin = AndroidUtils.scaleToDensity(15);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        addView(titleView);
        addView(viewPager);
    }

    /**
     * Адаптер для постраничного пролистывания статей.
     */
    public class ArticlePagerAdapter extends InfinitePagerAdapter {

        /**
         * The caller's list is kept by reference, so removals in list mode change that list too.
         */
        public final List<ArticleObject> articles;

        /**
         * Set on the first tap of a card so further taps are ignored until a path clears it.
         */
        public boolean isClickBlocked = false;

        public ArticlePagerAdapter(List<ArticleObject> articles) {

            this.articles = articles;
        }

        @Override
        public int getLayoutId(int position) {

            return R.layout.item_article;
        }

        @Override
        public float getPageWidth(int position) {

            // On tablets with at least two articles each page takes half the width, so two cards
            // show side by side; otherwise a page fills the width.
            return AndroidUtils.isTablet() && articles.size() > 1 ? 0.5f : 1.0f;
        }

        @Override
        public int getDataCount() {

            return articles.size();
        }

        @Override
        public void fillItemView(final View itemView, final int position) {

            final ArticleObject article = articles.get(position);

            String date = "";
            String number;

            String imageUrl = article.getImageUrl();

            // Issue and magazine come from the lookup tables of the latest articlesResponse; issue
            // is used right away, while a null magazine is handled below.
            final IssueObject issue = articlesResponse.getIssueById(article.issue_id);
            final MagazineObject magazine = articlesResponse.getMagazineById(issue.magazineId);

            // An article with an empty image URL shows its issue's cover instead.
            if (!imageUrl.equals("")) {
                ((ImageProgressView) itemView.findViewById(R.id.article_image_view)).setImageURI(article.getImageUrl());
            } else {
                ((ImageProgressView) itemView.findViewById(R.id.article_image_view)).setImageURI(issue.getImageUrl());
            }

            ((TextView) itemView.findViewById(R.id.article_description_text_view)).setText(article.title);

            final CheckBox box = (CheckBox) itemView.findViewById(R.id.article_check_box);

            // The stored favorite flag is applied before this card's listener is installed, so
            // binding sends no favorite request through it.
            box.setChecked(article.in_favorite == 1);

            box.setOnCheckedChangeListener((buttonView, isChecked) -> {

                // авторизация
                if (FensazoProfileObject.skipAuth) {
                    // Without a login the toggle is undone and the login dialog shown; the return
                    // also skips the shelf reload below.
                    MainActivity.showLoginDialog(getContext());
                    box.setChecked(!isChecked);
                    return;
                } else {
                    if (isChecked) {
                        FensazoApi.getApiInterface().favoriteArticle(article.id, FensazoTokenObject.getInstance().getToken()).enqueue(new AddArticleFavoriteCallback(this, article));
                    } else {
                        FensazoApi.getApiInterface().unfavoriteArticle(article.id, FensazoTokenObject.getInstance().getToken()).enqueue(new RemoveArticleFavoriteCallback(this, article));

                        // In list mode an unfavorited card leaves at once: the list shrinks, the
                        // owner learns whether it is now empty, and the layout hides itself when
                        // the last card goes.
                        if (isListMode) {
                            articles.remove(article);
                            itemCount = articles.size();
                            loadedCallback.onLoaded(itemCount == 0);

                            if (itemCount == 0) {
                                setVisibility(GONE);
                            } else {
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
                // After a favorite change by a logged-in user, the fragment in fragments_layout is
                // told to reload its layouts if it is a MyShelfFragment.
                Fragment fragment = ((FragmentActivity) itemView.getContext()).getSupportFragmentManager().findFragmentById(R.id.fragments_layout);
                if (fragment instanceof MyShelfFragment) {
                    ((MyShelfFragment) fragment).reloadLayouts(false);
                }
            });

            // The number line is the magazine name plus a trailing space; the category label is
            // set only when the magazine lists categories and CategoryObject finds the id.
            if (magazine != null) {

                number = magazine.name + " ";

                if (magazine.categories != null && !magazine.categories.isEmpty()) {
                    CategoryObject category = CategoryObject.findById(magazine.categoryId());

                    if (category != null) {
                        ((TextView) itemView.findViewById(R.id.category_text)).setText(category.name);
                    }
                }
            } else {
                number = "";
            }

            TextView numberAndDateView = (TextView) itemView.findViewById(R.id.date_and_number_text_view);
            TextView dateView = (TextView) itemView.findViewById(R.id.date);

            date = issue.getLongNumAndDate(magazine);

            // The separator is added only for a non-empty date.
            dateView.setText(date.isEmpty() ? "" : " | " + date);
            numberAndDateView.setText(number);

            // Tapping the magazine name or the date opens the IssueFragment for this card's issue,
            // apart from the card click below.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    IssueFragment fragment = new IssueFragment();
                    fragment.putIssueArguments(issue, magazine);

                    AndroidUtils.showFragment((FragmentActivity) getContext(), fragment);
                }
            };

            dateView.setOnClickListener(clickListener);
            numberAndDateView.setOnClickListener(clickListener);

            SubscriptionInfoResponse.get();

            ImageView freeImageView = (ImageView) itemView.findViewById(R.id.free_image_view);

            // Under distribution model 2 the free badge shows only for free == 1 with profile
            // status 0; otherwise for free == 1 when login was skipped or no subscription is
            // active. Example: model 1, logged in, subscription inactive, free == 1 gives a
            // visible free badge.
            if (FensazoProfileObject.getDistributionModel() == 2) {
                freeImageView.setVisibility(article.free == 1 && FensazoProfileObject.getStatus() == 0 ? View.VISIBLE : View.GONE);
                freeImageView.setImageResource(R.drawable.free_light);
            } else {
                freeImageView.setVisibility((FensazoProfileObject.skipAuth || !SubscriptionInfoResponse.isSubscriptionActive()) && article.free == 1 ?
                        View.VISIBLE :
                        View.GONE);
                freeImageView.setImageResource(R.drawable.free_light);
            }

            // free == 2 replaces the result above with a lock icon unless the profile status is 6
            // or login was skipped, in which case the earlier visibility stands.
            if (article.free == 2) {
                if (FensazoProfileObject.getStatus() == 6 || FensazoProfileObject.skipAuth) {
                } else {
                    freeImageView.setVisibility(View.VISIBLE);
                    freeImageView.setImageResource(R.drawable.lock);
                }
            }

            itemView.setOnClickListener(v -> {

                if (!isClickBlocked) {

                    Debug.logInfo("articles click");
                    isClickBlocked = true;
                    showProgress();

                    // авторизация
                    if (FensazoProfileObject.skipAuth) {

                        // A user who skipped login can open only free issues and only with a
                        // network; each branch hides the progress and clears the click block
                        // itself.
                        if (issue.isFree()) {
                            if (Connectivity.isNetworkAvailable()) {
                                hideProgress();
                                isClickBlocked = false;
                                Articles.openReader(getContext(), issue, articles.get(position).id);
                            } else {
                                hideProgress();
                                isClickBlocked = false;
                                IssueFragment.showNoConnectionDialog(getContext());
                            }
                        } else {
                            hideProgress();
                            isClickBlocked = false;
                            MainActivity.showLoginDialog(getContext());
                        }
                        return;
                    }

                    // For a logged-in user the user info is fetched for IssueAccessCallback, which
                    // gets the adapter, issue, position and magazine; the click block and progress
                    // are left set when this request is sent.
                    FensazoApi.getApiInterface().getUserInfo(FensazoTokenObject.getCurToken()).enqueue(new IssueAccessCallback(this, issue, position, magazine));
                }
            });
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes ViewPager treat every page as changed, so notifyDataSetChanged
            // rebuilds all pages, which list-mode removals rely on.
            return POSITION_NONE;
        }

        public void showProgress() {

            // The cast fails when the context is not a MainActivity; the exception is logged and
            // no progress indicator is shown.
            try {
                ((MainActivity) getContext()).showProgress();
            } catch (Exception e) {
                Debug.logError(e.toString());
            }
        }

        public void hideProgress() {

            // Same guard as showProgress.
            try {
                ((MainActivity) getContext()).hideProgress();
            } catch (Exception e) {
                Debug.logError(e.toString());
            }
        }
    }
}
