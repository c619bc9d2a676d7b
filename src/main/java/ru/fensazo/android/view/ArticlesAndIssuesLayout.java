/*
 * Stacks an articles pager above an issues list inside a vertical ScrollView and decides whether
 * the whole block is shown. Each half reports through a LoadedCallback whether it came back empty,
 * setting its status to 1 (empty) or 2 (has content), with 0 before any result. updateVisibility
 * hides the block when both are empty, or once either has content shows it during a layout pass or
 * hands it to the MyShelfFragment loading listener. loadData fetches the newest issues and the
 * article list, reloadData fetches both histories.
 */
package ru.fensazo.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ru.fensazo.android.analytics.LoadHandler;
import ru.fensazo.android.fragment.MyShelfFragment;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.SelfVisibilityChecker;

/**
 * @see MyShelfFragment
 * @see ArticlesPagerLayout
 */
public final class ArticlesAndIssuesLayout extends LinearLayout implements SelfVisibilityChecker {

    /**
     * Both start at 0, a value updateVisibility ignores, so visibility does not change until
     * results arrive.
     */
    public int issuesStatus, articlesStatus;

    public LoadedCallback issuesLoadedCallback = new LoadedCallback() {
        @Override
        public void onLoaded(boolean isEmpty) {
            issuesStatus = isEmpty ? 1 : 2;
            updateVisibility(false);
        }
    };

    public LoadedCallback articlesLoadedCallback = new LoadedCallback() {
        @Override
        public void onLoaded(boolean isEmpty) {
            articlesStatus = isEmpty ? 1 : 2;
            updateVisibility(false);
        }
    };

    public IssuesListLayout issuesLayout;
    public ArticlesPagerLayout articlesLayout;
    public MyShelfFragment.LoadingInterface loadingListener;

    public ArticlesAndIssuesLayout(Context context) {

        super(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArticlesAndIssuesLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public ArticlesAndIssuesLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ArticlesAndIssuesLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        initViews();
    }

    public void loadData(final LoadHandler loadHandler) {

        if (Connectivity.isNetworkAvailable()) {

            // The two requests run independently, so loadHandler.partLoaded is called twice per
            // round, once per half, in whichever order they finish.
            issuesLayout.loadMostNew(isEmpty -> {

                if (issuesLoadedCallback != null) {
                    issuesLoadedCallback.onLoaded(isEmpty);
                }

                loadHandler.partLoaded();
            });

            articlesLayout.loadArticleList(new LoadedCallback() {
                @Override
                public void onLoaded(boolean isEmpty) {

                    if (articlesLoadedCallback != null) {
                        articlesLoadedCallback.onLoaded(isEmpty);
                    }

                    loadHandler.partLoaded();
                }
            });
        } else {
            // Without a network no request is sent: both halves are marked empty, but no callback,
            // partLoaded or visibility update follows here.
            issuesStatus = 1;
            articlesStatus = 1;
        }
    }

    public void reloadData(final LoadHandler loadHandler) {

        if (Connectivity.isNetworkAvailable()) {

            issuesLayout.loadHistory(isEmpty -> {

                if (issuesLoadedCallback != null) {
                    issuesLoadedCallback.onLoaded(isEmpty);
                }

                loadHandler.partLoaded();
            });

            articlesLayout.loadHistory(new LoadedCallback() {
                @Override
                public void onLoaded(boolean isEmpty) {

                    if (articlesLoadedCallback != null) {
                        articlesLoadedCallback.onLoaded(isEmpty);
                    }

                    loadHandler.partLoaded();
                }
            });
        } else {
            issuesStatus = 1;
            articlesStatus = 1;
        }
    }

    @Override
    public void checkVisibility() {

        updateVisibility(true);
    }

    /**
     * Only checkVisibility passes true; the load callbacks pass false, so showing the block goes
     * through loadingListener, which setLoadCallback must have set first. Example: articles 1 and
     * issues 2 skips the GONE branch and takes the visible one; both 1 gives GONE; one status
     * still 0 with the other 1 changes nothing.
     */
    public void updateVisibility(boolean isLayoutPass) {

        if (articlesStatus == 1 && issuesStatus == 1) {
            setVisibility(View.GONE);
        }

        if (articlesStatus == 2 || issuesStatus == 2) {
            if (isLayoutPass) {
                setVisibility(View.VISIBLE);
            } else {
                loadingListener.updateVisibility(this);
            }
        }
    }

    public void setLoadCallback(MyShelfFragment.LoadingInterface loadCallback) {

        loadingListener = loadCallback;
    }

    public void resetIssues() {

        issuesLayout.markLoadComplete();
    }

    /**
     * Called from the constructors that take attributes; issuesLayout and articlesLayout must
     * exist before loadData, reloadData or resetIssues run.
     */
    public final void initViews() {

        setOrientation(VERTICAL);

        issuesLayout = new IssuesListLayout(getContext());
        articlesLayout = new ArticlesPagerLayout(getContext());

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setClipToPadding(false);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(VERTICAL);
        // Adding the pager first puts articles above the issues list.
        linearLayout.addView(articlesLayout);
        linearLayout.addView(issuesLayout);

        scrollView.addView(linearLayout);

        // With clipToPadding off, scrolled content draws into this bottom padding instead of being
        // cut at its edge.
        scrollView.setPadding(0, 0, 0, AndroidUtils.scaleToDensity(10));
        addView(scrollView);
    }

    public interface LoadedCallback {

        void onLoaded(boolean isEmpty);
    }
}
