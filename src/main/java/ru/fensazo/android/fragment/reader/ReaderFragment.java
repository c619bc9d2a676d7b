/*
 * Runs the reader screen: a pager of document pages, a strip of page previews in a sliding bottom
 * panel, a left drawer holding the table of contents, and floating article-mode and text-to-speech
 * buttons. Loading, paging, mode state and most menu actions go to a ReaderController built with
 * this fragment. The controller hands results back through setPagerAdapter, setPreviewsAdapter and
 * setTocAdapter. onViewCreated wires the listeners, and onPrepareOptionsMenu starts content
 * loading, after a one-time tutorial on first run. Taps on the pager flip the shared barsVisible
 * flag, and updateBarsVisibility derives every bar's state from it.
 */
package ru.fensazo.android.fragment.reader;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.vorlonsoft.android.rate.AppRate;
import com.vorlonsoft.android.rate.StoreType;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.fragment.BaseFragment;
import ru.fensazo.android.util.BackPressHandler;
import ru.fensazo.android.util.ClickableRecyclerAdapter;
import ru.fensazo.android.view.ImageProgressView;
import ru.fensazo.android.view.PDFViewPager;
import ru.fensazo.android.view.SelectableImageButton;

public final class ReaderFragment
        extends BaseFragment
        implements ViewPager.OnPageChangeListener, BackPressHandler {

    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.article_mode_back)
    public View articleModeBack;
    @BindView(R.id.article_mode)
    public SelectableImageButton articleMode;
    @BindView(R.id.tts_mode)
    public SelectableImageButton ttsMode;

    @BindView(R.id.drawer_layout)
    public SlidingUpPanelLayout bottomToolbarLayout;
    @BindView(R.id.bottom_drawer)
    public View bottomToolbarPanel;
    @BindView(R.id.previews) public RecyclerView previews;

    @BindView(R.id.indicator) public TextView indicator;
    @BindView(R.id.expand)
    public SelectableImageButton expand;

    @BindView(R.id.left_drawer) public DrawerLayout leftDrawer;
    @BindView(R.id.drawer_list)
    public RecyclerView tocList;

    @BindView(R.id.pager)
    public PDFViewPager pager;

    /**
     * Assigned in onCreateOptionsMenu and null before it, so setTocAdapter(null) must not run
     * before the menu exists.
     */
    public MenuItem tableOfContentsItem, favouriteItem, bookmarkItem;

    /**
     * Created when the fragment is constructed, before any view is bound, so its callbacks into
     * the fragment must wait for onViewCreated.
     */
    public final ReaderController controller = new ReaderController(this);

    /**
     * Starts true and is changed only by toggleBars.
     */
    public boolean barsVisible = true;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_reader;
    }

    public void toggleBars() {
        barsVisible = !barsVisible;
        updateBarsVisibility();
    }

    /**
     * Recomputes every bar from barsVisible and the two buttons' checked states. A mode button
     * shows only when the bars are visible and the button is checked or an article is on screen.
     * For example, with the bars visible, article mode unchecked and no article on screen, both
     * buttons become GONE. Any exception, such as from running before the views are bound, is
     * logged and ignored.
     */
    public void updateBarsVisibility() {
        try {
            toolbar.setVisibility(barsVisible ? View.VISIBLE : View.GONE);
            articleMode.setVisibility(
                    barsVisible && (articleMode.isChecked() || controller.isArticleOnScreen())
                ? View.VISIBLE
                : View.GONE
            );
            ttsMode.setVisibility(
                    barsVisible && (ttsMode.isChecked() || controller.isArticleOnScreen())
                            ? View.VISIBLE
                            : View.GONE
            );
            // When hiding, any offset is cleared so the views reappear at their laid-out positions
            // next time.
            if (!barsVisible) {
                toolbar.setTranslationY(0);
                articleMode.setTranslationY(0);
                articleModeBack.setTranslationY(0);
                ttsMode.setTranslationY(0);
            }
            // The bottom panel is HIDDEN when the bars are hidden or article mode is checked, and
            // COLLAPSED otherwise. Showing the bars therefore also collapses a panel that was
            // expanded.
            bottomToolbarLayout.setPanelState(
                    !barsVisible || articleMode.isChecked()
                            ? SlidingUpPanelLayout.PanelState.HIDDEN
                            : SlidingUpPanelLayout.PanelState.COLLAPSED
            );
        } catch (Exception e) { Log.d("Error", e.toString()); }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseFensazoApp.getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_readerscreen);

        // The tag holds the last seen visibility so the back view follows changes
        articleMode.setTag(articleMode.getVisibility());
        // Runs on every global layout pass but acts only when the visibility differs from the
        // tagged value. The cast works because the tag always holds a boxed int.
        articleMode.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            try {
                int to = articleMode.getVisibility();
                if ((int) articleMode.getTag() != to) {
                    articleMode.setTag(articleMode.getVisibility());
                    articleModeBack.setVisibility(articleMode.getVisibility());
                }
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
        });
        Drawable drawable = articleMode.getDrawable();
        // mutate gives this button its own drawable state, so the tint does not spread to other
        // views sharing the same resource.
        drawable.mutate();
        drawable.setColorFilter(
                getResources().getColor(R.color.button_green),
                PorterDuff.Mode.SRC_ATOP);

        ttsMode.setTag(ttsMode.getVisibility());
        // Tracks the TTS button's last seen visibility in its tag, in the same way as the article
        // button.
        ttsMode.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            try {
                int to = ttsMode.getVisibility();
                if ((int) ttsMode.getTag() != to) {
                    ttsMode.setTag(ttsMode.getVisibility());
                    ttsMode.setVisibility(ttsMode.getVisibility());
                }
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
        });
        Drawable ttsDrawable = ttsMode.getDrawable();
        ttsDrawable.mutate();
        ttsDrawable.setColorFilter(
                getResources().getColor(R.color.button_green),
                PorterDuff.Mode.SRC_ATOP);

        // The toolbar becomes the activity's action bar, so the home button reaches
        // onOptionsItemSelected as android.R.id.home.
        getBaseActivity().setSupportActionBar(toolbar);
        ActionBar ab = getBaseActivity().getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        pager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        // A tap on the pages toggles the bars.
        pager.setOnTouchListener(new TapTouchListener(getActivity(), v -> toggleBars()));

        // The expand button's checked state mirrors whether the bottom panel is expanded.
        bottomToolbarLayout.addPanelSlideListener(new SlidingUpPanelStateListener(expanded -> expand.setChecked(expanded)));
        // Clicking the expand button triggers its parent's click handling instead of handling the
        // click itself.
        expand.setOnClickListener(v -> ((View) v.getParent()).callOnClick());
    }

    @Override
    public void onPrepareOptionsMenu(Menu root) {
        super.onPrepareOptionsMenu(root);
        // This runs on every menu preparation, so once the flag is set, each preparation calls
        // loadContent again. On first run the flag is saved before the tutorial appears, so the
        // tutorial shows only once even if it is interrupted. Loading is then handed to the
        // tutorial as its completion callback.
        if (SharedPreferencesAPI.getBoolean("readerTutorialShown")) {
            controller.loadContent();
        } else {
            SharedPreferencesAPI.putBoolean("readerTutorialShown", true);
            // Both branches post the same tutorial. They differ only in the context: the
            // fragment's activity when attached, otherwise the base activity. A delay of 0 defers
            // the tutorial to a later main-thread message, after the current menu pass.
            if (getActivity() != null)
                toolbar.postDelayed(new ReaderTutorialMaker(
                        getActivity(),
                        getView(),
                        toolbar,
                        articleMode,
                        ttsMode,
                        bottomToolbarPanel,
                        controller::loadContent), 0);
            else
                toolbar.postDelayed(new ReaderTutorialMaker(
                        getBaseActivity(),
                        getView(),
                        toolbar,
                        articleMode,
                        ttsMode,
                        bottomToolbarPanel,
                        controller::loadContent), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-evaluated on every start, so the layout picks up changes made while the fragment was
        // stopped.
        controller.updateTwoPageMode();
    }

    @Override
    public boolean handleBackPress() {
        // The rating prompt is offered on every back press; the Play services check only applies
        // when the store type is Google Play.
        if (AppRate.with(BaseActivity.getCurrentActivity()).getStoreType() == StoreType.GOOGLEPLAY) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BaseActivity.getCurrentActivity()) != ConnectionResult.SERVICE_MISSING)
                AppRate.showRateDialogIfMeetsConditions(BaseActivity.getCurrentActivity());
        } else AppRate.showRateDialogIfMeetsConditions(BaseActivity.getCurrentActivity());

        // The rating prompt above runs whatever happens here. The left drawer closes first;
        // otherwise an expanded bottom panel collapses; only when neither applies does it return
        // false and leave the back press to the caller.
        if (leftDrawer.isDrawerOpen(Gravity.START)) {
            leftDrawer.closeDrawer(Gravity.START);
            return true;
        } else if (bottomToolbarLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            bottomToolbarLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        } else return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Called on every stop, paired with the refresh in onStart.
        controller.onClose();
    }

    @OnClick(R.id.article_mode)
    public void toggleArticleMode() {
        // The button is re-tinted, then article mode is toggled. Afterwards the TTS button follows
        // the new mode: INVISIBLE keeps its space in the layout when the mode is off.
        Drawable drawable = articleMode.getDrawable();
        drawable.mutate();
        drawable.setColorFilter(
                getResources().getColor(R.color.button_green),
                PorterDuff.Mode.SRC_ATOP);
        controller.toggleArticleMode();
        if (!controller.isArticleModeActive()) {
            ttsMode.setVisibility(View.INVISIBLE);
        } else {
            ttsMode.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.tts_mode)
    public void toggleTTSMode() {
        // Both branches tint the button the same way; only the controller call differs depending
        // on whether the article is being read aloud.
        if (controller.isSpeaking()) {
            Drawable drawable = ttsMode.getDrawable();
            drawable.mutate();
            drawable.setColorFilter(
                    getResources().getColor(R.color.button_green),
                    PorterDuff.Mode.SRC_ATOP);
            controller.stopTts();
        } else {
            Drawable drawable = ttsMode.getDrawable();
            drawable.mutate();
            drawable.setColorFilter(
                    getResources().getColor(R.color.button_green),
                    PorterDuff.Mode.SRC_ATOP);
            controller.startTts();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the key that onViewStateRestored reads, before the controller adds its own
        // state.
        outState.putBoolean("isInArticleMode", controller.isArticleModeActive());
        super.onSaveInstanceState(outState);
        controller.onSaveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller gets the first chance at every item. Home acts as a back press, and the
        // contents item opens the left drawer.
        if (controller.onOptionsItemSelected(item)) return true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.table_of_contents:
                leftDrawer.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // The bundle is null on first creation, and then the controller's article mode is left
        // unchanged.
        if (savedInstanceState != null)
            controller.setArticleMode(savedInstanceState.getBoolean("isInArticleMode"));
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Only page selection is forwarded; the scroll callbacks above are intentionally empty.
        controller.goToPage(position);
    }

    public void setTocAdapter(RecyclerView.Adapter adapter) {
        // No adapter means no contents: the menu item is hidden and the drawer is locked closed so
        // it cannot be swiped open. This relies on onCreateOptionsMenu having already set
        // tableOfContentsItem.
        if (adapter == null) {
            tableOfContentsItem.setVisible(false);
            leftDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            tocList.setLayoutManager(new LinearLayoutManager(getActivity()));
            tocList.setAdapter(adapter);
            tocList.addItemDecoration(new LineDecor(getActivity()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reader, menu);

        tableOfContentsItem = menu.findItem(R.id.table_of_contents);
        favouriteItem = menu.findItem(R.id.favourite);
        bookmarkItem = menu.findItem(R.id.bookmark);

        // Every menu icon is tinted white. Items without an icon are skipped, and tint errors are
        // logged so that one item cannot stop the loop.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                try {
                    drawable.mutate();
                    drawable.setColorFilter(
                            getResources().getColor(R.color.white),
                            PorterDuff.Mode.SRC_ATOP);
                } catch (Exception e) {
                    Log.d("Error", e.toString());
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setPagerAdapter(final PagerAdapter pagerAdapter) {
        // Does nothing if the pager is not bound yet or no adapter is given.
        if (pager != null && pagerAdapter != null) {
            try {
                pager.setAdapter(pagerAdapter);
                // The refresh is posted with a delay of 0, so it runs on a later main-thread
                // message after setAdapter has returned.
                pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pagerAdapter != null) try {
                            pagerAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.d("Error", e.toString());
                        }
                    }
                }, 0);
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
        }
    }

    public void setPreviewsAdapter(RecyclerView.Adapter adapter) {
        // A factor of 3 makes smooth scrolls through the previews three times slower than the
        // default, with items laid out horizontally.
        previews.setLayoutManager(
                new VariableScrollSpeedLinearLayoutManager(
                        getActivity(), 3, LinearLayoutManager.HORIZONTAL, false)
        );
        previews.setAdapter(adapter);
    }

    public class VariableScrollSpeedLinearLayoutManager extends LinearLayoutManager {

        /**
         * Multiplies the per-pixel time of the default scroller. At 480 dpi the default is 25/480,
         * about 0.052 ms per pixel; times 3 gives about 0.156 ms, so a 1000-pixel scroll takes
         * about 156 ms instead of 52.
         */
        public final float speed;
        public Context context;

        public VariableScrollSpeedLinearLayoutManager(Context context, float speed, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
            this.speed = speed;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return VariableScrollSpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                // Scale the base per-pixel value by the configured factor
                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return super.calculateSpeedPerPixel(displayMetrics) * speed;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        @Override
        public void scrollToPositionWithOffset(int position, int offset) {
            try {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return VariableScrollSpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return super.calculateSpeedPerPixel(displayMetrics) * speed;
                    }
                };

                smoothScroller.setTargetPosition(position+offset);
                startSmoothScroll(smoothScroller);
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
        }
    }

    /**
     * Casts itemView to BookmarkedImageView in each method, so the adapter must inflate that view
     * type. A click passes this holder to the adapter. reset clears the selection, URI and
     * drawable so a recycled holder shows no stale preview.
     */
    class PreviewHolder extends RecyclerView.ViewHolder {

        public PreviewHolder(ClickableRecyclerAdapter<PreviewHolder> adapter, View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> adapter.onItemClick(this));
        }

        public void reset() {
            itemView.setActivated(false);
            ((BookmarkedImageView) itemView).setImageURI("");
            ((BookmarkedImageView) itemView).setImageDrawable(null);
        }

        public void setSelectedState(boolean state) {
            itemView.setActivated(state);
        }

        public void bindPreview(String url, boolean bookmark) {
            ((BookmarkedImageView) itemView).setImageURI(url);
            ((BookmarkedImageView) itemView).setBookmarked(bookmark);
        }
    }

    /**
     * The field initializers run after super(itemView), so itemView is already set when the child
     * views are looked up.
     */
    static class TocHolder extends RecyclerView.ViewHolder {

        public final ImageProgressView imageView = ButterKnife.findById(itemView, R.id.image);
        public final TextView titleView = ButterKnife.findById(itemView, R.id.text);

        public TocHolder(ClickableRecyclerAdapter<TocHolder> adapter, View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> adapter.onItemClick(this));
        }

        public void bind(ArticleObject art) {
            // If the article has no image list or the list is empty, the image is cleared instead,
            // so a recycled row keeps no previous picture.
            try {
                imageView.setImageURI(art.image.get(0).url);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                imageView.setImageBitmap(null);
            }
            titleView.setText(art.title);
        }
    }

}
