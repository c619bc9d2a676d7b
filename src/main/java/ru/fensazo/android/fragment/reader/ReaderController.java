/*
 * Runs the reader screen for one issue. loadContent reads the issue from the fragment arguments,
 * opens a statistics session and loads the full issue. Its callback builds the pager,
 * table-of-contents and preview adapters, then restores either a requested article or the last
 * saved page. Two coordinates coexist. currentPage, bookmarks and previews use page numbers, while
 * the pager uses screen indexes: one page per screen, or two-page spreads on landscape tablets. In
 * article mode the pager also pages through pageIndexes. Page changes go through goToPage,
 * recordPageTime and setCurrentPage, and queued timing records are uploaded by a self-rescheduling
 * runnable until onClose sends the rest.
 */
package ru.fensazo.android.fragment.reader;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.analytics.LoadHandler;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.callbacks.EmptyCallback;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.download.FullIssue;
import ru.fensazo.android.api.interfaces.ApiInterface;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.api.object.ArticlesResponse;
import ru.fensazo.android.api.object.ImageObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.api.object.StatisticIssueOpenResponse;
import ru.fensazo.android.api.object.StatisticIssueResponse;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.ClickableRecyclerAdapter;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.Debug;
import ru.fensazo.android.util.analytics.AnalyticsStrategy;

/**
 * Keeps all reader state in public fields that the nested adapters read and write directly, so
 * changing what a field means affects every adapter.
 */
public final class ReaderController {

    /**
     * The constructor sets both fields to the same fragment, and the code uses them
     * interchangeably.
     */
    public final ReaderFragment fragment;
    public final ReaderFragment readerFragment;

    public ReaderAdapter readerAdapter;
    public TocAdapter tocAdapter;
    @Nullable
    public PreviewsAdapter previewsAdapter;

    /**
     * Parsed from the "issue" argument in loadContent; saveCurrentPage checks it for null, while
     * the menu and TOC handlers dereference it directly.
     */
    public IssueObject issue;
    /**
     * Set by updateTwoPageMode; the pager adapter builds its page table for the value in effect
     * when it is constructed.
     */
    public boolean twoPageMode;
    /**
     * Holds a page number, not a pager position: in two-page mode toPageIndex(currentPage) gives
     * the screen, for example page 4 is on screen 2.
     */
    public int currentPage;

    public boolean favourite;
    public boolean bookmarked;
    /**
     * Page numbers bookmarked for this issue, read from preferences and then merged with the
     * server list in loadContent; it stays null until then, which refreshMenuState and the
     * previews adapter check for.
     */
    public Set<Integer> bookmarks;

    public MagazineObject magazine;

    /**
     * The method reference evaluates getAnalyticsStrategy() once, during construction, so the
     * reset callback is bound to the strategy instance current at that moment.
     */
    public final LoadHandler loadHandler = new LoadHandler(this, 1, getAnalyticsStrategy()::reset);
    public boolean articleMode;
    /**
     * Id of the article openArticleById is loading, or -1; getItem compares against it so it does
     * not build an id-only fragment for that article while it loads.
     */
    public int openedArticleId = -1;

    /**
     * Session returned by openIssueStatistic; while it is null the upload loop sends nothing and
     * onClose skips the close request.
     */
    public String sessionId;
    /**
     * Written after the "r" at the start of every statistics record and advanced on every
     * recordPageTime call.
     */
    public long pageSequence;
    /**
     * Records waiting for upload; sentStatistics holds the batch last handed to the server until
     * that upload succeeds.
     */
    public List<String> statisticsQueue = new ArrayList<String>();
    public List<String> sentStatistics = new ArrayList<String>();

    /**
     * Start of the current page view in milliseconds; 0 means nothing is being timed yet, so the
     * first recordPageTime call only starts the clock.
     */
    public long pageStartTime = 0;
    /**
     * Static, so every controller instance shares it; it is set only after a successful periodic
     * upload.
     */
    public static long lastUpdateTime;

    /**
     * Built with no Looper argument, so it runs posted work on the looper of the thread that
     * created the controller.
     */
    public Handler handler = new Handler();
    // sends queued page statistics every 30 seconds, or at least every 5 minutes when nothing is queued
    public Runnable statisticsRunnable = new Runnable() {
        // The next run is scheduled from the upload callback when a request is sent, or directly
        // otherwise, so one loop keeps going until onClose removes it.
        @Override
        public void run() {
            long curTime = System.currentTimeMillis();
            // Uploads when a session exists and either records are queued or 300000 ms (five
            // minutes) have passed since the last successful upload; in the second case the batch
            // may be empty.
            if (null != sessionId &&
                statisticsQueue != null &&
                (!statisticsQueue.isEmpty() ||
                    curTime - lastUpdateTime >= 5*60*1000))
            {
                // Records from a batch whose upload failed are still in sentStatistics and are
                // appended to the queue, so they go out again with the new ones.
                statisticsQueue.addAll(sentStatistics);
                sentStatistics.clear();
                // sentStatistics holds a copy of exactly what is being uploaded; the queue is
                // cleared once the request is built, so each entry is sent once.
                sentStatistics.addAll(statisticsQueue);
                FensazoApi.getApiInterface().updateIssueStatistic(sessionId, statisticsQueue, FensazoTokenObject.getCurToken()).enqueue(new ResponseCallback<StatisticIssueResponse>() {
                    @Override
                    public void onSuccess(StatisticIssueResponse response) {
                        Debug.logInfo("Update statistic success");
                        // Success drops the in-flight copy so it is not resent.
                        sentStatistics.clear();
                        lastUpdateTime = System.currentTimeMillis();
                        handler.postDelayed(statisticsRunnable, 30000);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Debug.logError("Error on update statistic");
                        // On failure sentStatistics is kept, and the next run puts it back into
                        // the queue.
                        handler.postDelayed(statisticsRunnable, 30000);
                    }
                });
                statisticsQueue.clear();
            } else {
                handler.postDelayed(statisticsRunnable, 30000);
            }
        }
    };

    /**
     * Asks the pager adapter for the item at the current screen. In article mode getItem returns
     * the fragment cached in articleFragments for that article; in page mode it builds a page
     * fragment, so the answer is false.
     */
    public boolean isSpeaking() {
        Fragment readerFragment = readerAdapter.getItem(toPageIndex(currentPage));
        if (readerFragment instanceof ReaderArticleFragment) {
            ReaderArticleFragment readerArticleFragment = (ReaderArticleFragment) readerFragment;
            return readerArticleFragment.isSpeaking();
        } else
            return false;
    }

    /**
     * Captures the generic type Set<Integer> for Gson, which cannot learn element types from a
     * plain class literal; loadContent uses it to read stored bookmarks.
     */
    static class SetOfInts extends TypeToken<Set<Integer>> {
        public static Type type = new SetOfInts().getType();

    }

    /**
     * Table-of-contents list of ArticleObjects; clicking a row switches the reader into article
     * mode at that article.
     */
    private class TocAdapter extends ClickableRecyclerAdapter<ReaderFragment.TocHolder> {
        public final ArrayList<ArticleObject> articles;

        /**
         * Keeps the response's own list rather than a copy, so in_favorite changes made by
         * setArticleFavourite also appear in the response's items.
         */
        public TocAdapter(ArticlesResponse articlesResponse) {
            articles = articlesResponse.items;
        }

        /**
         * Empty list used when the issue has no articles, so later lookups find nothing instead of
         * reaching a null adapter.
         */
        public TocAdapter() {
            articles = new ArrayList<>();
        }


        @SuppressLint("RestrictedApi")
        @Override
        public ReaderFragment.TocHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ReaderFragment.TocHolder(this, fragment.getLayoutInflater((Bundle) null).inflate(R.layout.item_toc, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ReaderFragment.TocHolder tocHolder, int position) {
            tocHolder.bind(articles.get(position));
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        /**
         * Linear search; returns null when no article has that id.
         */
        public ArticleObject findArticleById(int id) {
            for (ArticleObject article : articles) {
                if (article.id == id) {
                    return article;
                }
            }

            return null;
        }

        @Override
        public void onItemClick(ReaderFragment.TocHolder holder) {
            // Does nothing when there is no network and DownloadManager reports no cache for this
            // issue.
            if (!Connectivity.isNetworkAvailable() && !DownloadManager.hasIssueCache(issue.id, true)) {
                return;
            }

            // The row's adapter position indexes the same articles list the adapter binds from.
            final int tocItemPosition = fragment.tocList.getChildAdapterPosition(holder.itemView);
            final ArticleObject articleObject = articles.get(tocItemPosition);

            // An article with no pages has no screen to jump to, so it is logged and ignored.
            if (articleObject.pages.length == 0) {
                Log.wtf("ReaderController", "TocAdapter: no pages in TOC item " + tocItemPosition);
                return;
            }

            // Article mode must be on, and the adapter notified, before the pager moves, because
            // article mode changes getCount to the size of pageIndexes and positions to indexes
            // into it.
            if (!isArticleModeActive()) {
                setArticleMode(true);
                readerAdapter.notifyDataSetChanged();
            }

            refreshMenuState();
            fragment.updateBarsVisibility();
            // Converts the article's first page number to a screen, then finds that screen's slot
            // in pageIndexes; indexOf gives -1 when the screen is not listed there.
            final int toc_page = toPageIndex(articleObject.pages[0]);
            readerFragment.pager.setCurrentItem(readerAdapter.pageIndexes.indexOf(toc_page));
            // openArticleById reads the pager's current item when it starts, so setting the pager
            // first decides the flag it passes to the loader.
            readerAdapter.openArticleAt(toc_page);
            readerFragment.leftDrawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * Landscape tablets get two-page spreads; call this before the pager adapter is built, since
     * the page table is fixed at construction.
     */
    public void updateTwoPageMode() {
        twoPageMode = AndroidUtils.isLandTablet();
    }

    /**
     * Pager adapter over one page table with two views: in page mode each position is a screen,
     * and in article mode each position is an entry of pageIndexes, shown as an article fragment
     * where article content is available.
     */
    private class ReaderAdapter extends FragmentStatePagerAdapter {

        /**
         * One entry per screen: a single page, or in two-page mode a lone first page followed by
         * TwoPages spreads.
         */
        public final Page[] pages;
        /**
         * Screen indexes that start an article or belong to no article, built in the constructor;
         * article mode pages through this list.
         */
        public ArrayList<Integer> pageIndexes;
        /**
         * Article fragments keyed by article id and reused by getItem, so each article keeps one
         * fragment instance.
         */
        public HashMap<Integer,ReaderArticleFragment> articleFragments;

        public Handler handler = new Handler();
        /**
         * Polls every 400 ms. Once the download queue is empty and the fragment is attached, it
         * rebuilds the pager and hides the progress indicator; if the fragment has been detached,
         * it only hides the indicator and stops polling.
         */
        public Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                if ((null != readerFragment.getActivity()) && DownloadManager.isQueueEmpty()) {
                    notifyDataSetChanged();
                    hideLoadingIndicator();
                } else if (null == readerFragment.getActivity() ) {
                    hideLoadingIndicator();
                } else {
                    handler.postDelayed(retryRunnable, 400);
                }
            }
        };

        /**
         * articleId 0 marks a page that belongs to no article.
         */
        public class Page {
            public String imageUrl;
            public String thumbUrl;
            public float aspectRatio;
            public boolean loaded = false;
            public int articleId = 0;
        }

        /**
         * The right-hand fields stay null when the last spread holds a single page.
         */
        public class TwoPages extends Page {
            public String rightImageUrl, rightThumbUrl;
            public boolean rightLoaded = false;
        }
        /**
         * Builds one Page per image. aspectRatio is height over width, parsed from strings; the
         * first operand is cast to float so the division is not integer, for example "1200" over
         * "800" gives 1.5. thumbs and pure_images need at least as many entries as images, and
         * every article page number must be a valid index.
         */
        public Page[] buildPages(List<ImageObject> images, List<ImageObject> thumbs, List<ImageObject> pure_images, ArticlesResponse articlesResponse)
        {
            Page[] pages = new Page[images.size()];
            for(int i = 0; i < pages.length; i++) {
                Page p = new Page();
                p.imageUrl = images.get(i).url;
                p.thumbUrl = thumbs.get(i).url;
                p.aspectRatio =
                    (float) Integer.parseInt(pure_images.get(i).height) / Integer.parseInt(pure_images.get(i).width);
                pages[i] = p;
            }
            // Pages listed by no article keep articleId 0; a page listed by two articles ends up
            // with the later article's id.
            for (ArticleObject article : articlesResponse.items) {
                for (int i : article.pages) {
                    pages[i].articleId = article.id;
                }
            }
            return pages;
        }

        // number of screens when the first page is shown alone and the rest as two-page spreads
        public int countSpreads(int pages) {
            // For 5 pages: 4 stays even, and 4/2+1 = 3 screens ([0], [1,2], [3,4]). For 6 pages: 5
            // rounds up to 6, giving 4 screens, the last holding page 5 alone. For 0 pages the
            // result is 1, because -1 % 2 is -1 in Java.
            pages--;
            if ((pages % 2) == 1) pages++;
            return pages / 2 + 1;
        }

        /**
         * Screen 0 holds image 0 alone, with no thumbnail or aspect ratio. Screen i holds image
         * 2i-1 on the left and 2i on the right, for example screen 2 shows images 3 and 4.
         */
        public Page[] buildSpreadPages(List<ImageObject> images, List<ImageObject> thumbs, ArticlesResponse articlesResponse)
        {
            Page[] pages = new Page[countSpreads(images.size())];
            pages[0] = new Page();
            pages[0].imageUrl = images.get(0).url;
            for(int i = 1; i < pages.length; i++) {
                TwoPages p = new TwoPages();
                p.imageUrl = images.get(i * 2 - 1).url;
                p.thumbUrl = thumbs.get(i * 2 - 1).url;
                // The right half is filled only when image 2i exists, so an even image count
                // leaves the last spread with one page.
                if (i * 2 < images.size()) {
                    p.rightImageUrl = images.get(i * 2).url;
                    p.rightThumbUrl = thumbs.get(i * 2).url;
                }
                pages[i] = p;
            }
            // Article page numbers are mapped to screens with toPageIndex, so a spread shared by
            // two articles ends up with the id of the one listed later.
            for (ArticleObject article : articlesResponse.items) {
                for (int i : article.pages) {
                    pages[toPageIndex(i)].articleId = article.id;
                }
            }
            return pages;
        }
        /**
         * twoPageMode is read here, so the layout is fixed for the adapter's lifetime.
         */
        public ReaderAdapter(FragmentManager fm, FullIssue fullIssue) {
            super(fm);
            // The getImages(true) list supplies page URLs, while the getImages(false) list
            // supplies the height and width strings used for aspect ratios.
            List<ImageObject> images = fullIssue.issue.getImages(true);
            List<ImageObject> pure_images = fullIssue.issue.getImages(false);
            List<ImageObject> thumbs = fullIssue.issue.getThumbs();
            ArticlesResponse articlesResponse = fullIssue.articles;

            Log.d("ReaderAdapter", new Gson().toJsonTree(fullIssue).toString());

            articleFragments = new HashMap<>();

            pages = twoPageMode ? buildSpreadPages(images, thumbs, articlesResponse) :
                buildPages(images, thumbs, pure_images, articlesResponse);

            // Adds a screen whenever its article id differs from the last non-zero id seen.
            // prevArticleId changes only on non-zero ids, so every non-article screen gets its own
            // entry. Ids [0,0,5,5,0,7] give [0,1,2,4,5]; ids [5,0,5] give [0,1], so the article's
            // second run is not listed again.
            int prevArticleId = -1;

            pageIndexes = new ArrayList<Integer>();

            for(int i = 0; i < pages.length; i++) {
                if (pages[i].articleId != prevArticleId) {
                    if (pages[i].articleId != 0)
                        prevArticleId = pages[i].articleId;
                    pageIndexes.add(new Integer(i));
                }
            }
        }

        /**
         * Builds the fragment for a pager position; in article mode the position is first mapped
         * through pageIndexes to a screen index.
         */
        @Override
        public Fragment getItem(int position) {

            Page page;
            Fragment retFragment = null;

            if (isArticleModeActive()) {

                int articleId =  -1;

                // An out-of-range position leaves articleId at -1 and the position unmapped.
                try {
                    position = pageIndexes.get(position);
                    articleId = pages[position].articleId;
                } catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }

                // Article mode has three outcomes. Cached content reuses or builds the article
                // fragment from it. A real article that is not cached and is not the one
                // openArticleById is loading gets a fragment built from its id alone. Anything
                // else is shown as a plain page.
                ArticleObject article = DownloadManager.loadArticleFromCache(articleId);

                if (null != article) {
                    ReaderArticleFragment f = articleFragments.get(articleId);
                    if (null == f) {
                        f = ReaderArticleFragment.newInstance(article, issue, magazine);
                        articleFragments.put(articleId, f);
                    }
                    retFragment = f;
                } else if ((openedArticleId != articleId) && (articleId > 0)) {
                    ReaderArticleFragment f = articleFragments.get(articleId);
                    if (null == f) {
                        // The first argument is true when the article's first screen equals the
                        // pager's current item at the moment this fragment is created.
                        f = ReaderArticleFragment.newInstanceById(
                            findPageOfArticle(articleId) == readerFragment.pager.getCurrentItem(),
                            articleId, issue, magazine);
                        articleFragments.put(articleId, f);
                    }
                    retFragment = f;
                } else {
                    // This fallback passes true as the fourth argument whichever screen is
                    // current.
                    page = pages[position];

                    retFragment = ReaderPageFragment.newInstance(
                        page.imageUrl,
                        page.articleId,
                        page instanceof ReaderAdapter.TwoPages ?
                            ((ReaderAdapter.TwoPages) page).rightImageUrl : null,
                        true,
                        page.thumbUrl,
                        page.aspectRatio);
                }
            } else {
                page = pages[position];

                // In page mode the fourth argument is true only for the screen the pager currently
                // shows.
                if (position == readerFragment.pager.getCurrentItem()) {
                    retFragment = ReaderPageFragment.newInstance(
                        page.imageUrl,
                        page.articleId,
                        page instanceof ReaderAdapter.TwoPages ?
                            ((ReaderAdapter.TwoPages) page).rightImageUrl : null,
                        true,
                        page.thumbUrl,
                        page.aspectRatio);
                } else {
                    retFragment = ReaderPageFragment.newInstance(
                        page.imageUrl,
                        page.articleId,
                        page instanceof ReaderAdapter.TwoPages ?
                            ((ReaderAdapter.TwoPages) page).rightImageUrl : null,
                        false,
                        page.thumbUrl,
                        page.aspectRatio);
                }
            }
            return retFragment;
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged discard and recreate all items, which
         * toggling article mode relies on, since both the count and the meaning of positions
         * change.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        /**
         * Takes a screen index and returns the first screen with the same article id, or idx
         * itself for a non-article screen; with ids [0,5,5], screen 2 gives 1.
         */
        public int findFirstPageOfArticle(int idx) {
            if (pages[idx].articleId == 0)
                return idx;
            for(int i = 0; i < pages.length; i++) {
                if( pages[i].articleId == pages[idx].articleId) {
                    return i;
                }
            }
            return idx;
        }

        /**
         * Returns the first screen carrying the article id, or 0 when none does.
         */
        public int findPageOfArticle(int articleId) {
            for(int i = 0; i < pages.length; i++) {
                if( pages[i].articleId == articleId) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Returns null instead of throwing for an index outside pages; recordPageTime checks for
         * this null.
         */
        public Page getPage(int idx) {
            return ((idx < 0) || (idx >= pages.length)) ? null : pages[idx];
        }

        /**
         * In article mode the count is one position per pageIndexes entry.
         */
        @Override
        public int getCount() {
            return isArticleModeActive() ?
                pageIndexes.size() : pages.length;
        }

        /**
         * Takes a screen index, not an article-mode pager position.
         */
        public void openArticleAt(int index)
        {
            openArticleById(pages[index].articleId);
        }

        /**
         * Starts downloading the article content with the progress indicator shown. If the article
         * is already queued, it returns right after updating openedArticleId, and the callbacks of
         * the pending load hide the indicator.
         */
        public void openArticleById(final int articleId) {

            showLoadingIndicator();
            // Set before the queue check, so from now on getItem treats this article as in flight.
            openedArticleId = articleId;

            if(DownloadManager.isQueued(articleId)) {
                return;
            }
            DownloadManager.addToQueue(articleId);
            // The first argument compares the article's first screen with the pager's current item
            // at the moment of the call.
            DownloadManager.loadArticleForFragment(
                findPageOfArticle(articleId) == readerFragment.pager.getCurrentItem(),
                articleId, readerFragment, new DownloadManager.Callback<ArticleObject>() {
                @Override
                public void onSuccess(ArticleObject art) {
                    // Stores the content in the cached fragment's arguments; if no fragment exists
                    // for this id the call throws, and the exception is caught and logged.
                    try {
                        articleFragments.get(art.id).getArguments().putString("content", art.content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    setArticleMode(true);
                    refreshMenuState();
                    DownloadManager.removeFromQueue(articleId);
                    Log.d("ApiRequest", "end openArticleById " + articleId);
                    // The pager is rebuilt only when every queued download has finished and the
                    // fragment is still attached; otherwise retryRunnable keeps polling.
                    if ((null != readerFragment.getActivity()) && DownloadManager.isQueueEmpty()) {
                        notifyDataSetChanged();
                        hideLoadingIndicator();
                    } else {
                        handler.postDelayed(retryRunnable, 400);
                    }

                    // Marks the article read on the server; the empty callback discards the
                    // result.
                    FensazoApi.getApiInterface().markArticleRead(articleId,FensazoTokenObject.getCurToken()).enqueue(new EmptyCallback<>());

                    // Cleared so getItem no longer treats this article as in flight.
                    openedArticleId = -1;

                    if(null == readerFragment.getActivity()) {
                        hideLoadingIndicator();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the article leaves the queue, no retry poll is started on this
                    // path, and a generic failure is reported to the fragment.
                    DownloadManager.removeFromQueue(articleId);
                    Log.d("ApiRequest", "error openArticleById " + articleId);
                    if ((null != readerFragment.getActivity()) && DownloadManager.isQueueEmpty()) {
                        notifyDataSetChanged();
                        hideLoadingIndicator();
                    }

                    if(null == readerFragment.getActivity()) {
                        hideLoadingIndicator();
                    }

                    FragmentResponseCallback.fail(new Exception(), readerFragment);
                }
            });
        }
    }

    /**
     * Thumbnail strip with one preview per page, indexed by page number; bookmarked pages are
     * marked and one preview is drawn as selected.
     */
    private class PreviewsAdapter extends ClickableRecyclerAdapter<ReaderFragment.PreviewHolder> {
        public final String[] imageUrls;
        public final RecyclerView previewList;
        public int currentPreview;

        public PreviewsAdapter(RecyclerView previewList, List<ImageObject> previews) {
            imageUrls = new String[previews.size()];
            for(int i = 0; i < imageUrls.length; i++) {
                imageUrls[i] = previews.get(i).url;
            }

            this.previewList = previewList;
        }

        @Override
        public ReaderFragment.PreviewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Returns null when the fragment is not attached.
            if(null != readerFragment && readerFragment.isAdded()) {
                View v = readerFragment.getLayoutInflater((Bundle) null).inflate(R.layout.item_preview, viewGroup, false);
                return readerFragment.new PreviewHolder(this, v);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(ReaderFragment.PreviewHolder holder, int position) {
            // Bookmarks hold page numbers, which match preview positions directly.
            holder.bindPreview(imageUrls[position],
                null != bookmarks && bookmarks.contains(Integer.valueOf(position)));
            // Only ever sets the selected state; scrollToPreview clears it on the old holder and
            // onViewRecycled resets holders before reuse.
            if(position == currentPreview) {
                holder.setSelectedState(true);
            }
        }

        @Override
        public int getItemCount() {
            return imageUrls.length;
        }

        /**
         * Takes a page number. Moves the selection highlight from the previous holder to the new
         * one, for whichever of them currently has a view, then scrolls the list.
         */
        public void scrollToPreview(int position)
        {
            final ReaderFragment.PreviewHolder currentHolder = (ReaderFragment.PreviewHolder)previewList.
                findViewHolderForAdapterPosition(currentPreview);

            if(null != currentHolder) {
                currentHolder.setSelectedState(false);
            }

            final ReaderFragment.PreviewHolder newHolder = (ReaderFragment.PreviewHolder)previewList.
                findViewHolderForAdapterPosition(position);

            if(null != newHolder) {
                newHolder.setSelectedState(true);
            }

            currentPreview = position;

            ReaderFragment.VariableScrollSpeedLinearLayoutManager layoutManager =
                (ReaderFragment.VariableScrollSpeedLinearLayoutManager) readerFragment.previews.getLayoutManager();

            // first and last are read before the jump to position 0 below, so they describe the
            // range that was visible before it.
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            layoutManager.scrollToPositionWithOffset(0,0);
            try {
                // Shifts the target by half the visible span toward the edge the item is nearer,
                // capped by the position itself. With 10..16 visible and position 12: 12 < 13, so
                // the offset is -min(12,6)/2 = -3 and the list scrolls to 9; position 15 would
                // scroll to 18.
                final int adjustedPosition = position +
                    (position < (last + first) / 2 ? -1 : 1) * Math.min(position, last - first) / 2;
                // The target is capped at the item count; if any step throws, the unadjusted
                // position is used instead.
                previewList.smoothScrollToPosition(Math.min(adjustedPosition,
                    readerFragment.previews.getAdapter().getItemCount()));
            } catch (Exception ex) {
                ex.printStackTrace();
                previewList.smoothScrollToPosition(position);
            }
        }

        @Override
        public void onItemClick(ReaderFragment.PreviewHolder holder)
        {
            // Preview positions are page numbers, so they are converted to a screen index for the
            // pager.
            readerFragment.pager.setCurrentItem(toPageIndex(previewList.getChildLayoutPosition(holder.itemView)));
        }

        @Override
        public void onViewRecycled(ReaderFragment.PreviewHolder holder) {
            holder.reset();
        }
    }

    public ReaderController(ReaderFragment fragment) {
        this.fragment = fragment;
        this.readerFragment = fragment;
    }

    /**
     * False until the pager adapter exists. Otherwise it asks getItem for the current screen. An
     * article fragment counts, and a page fragment counts when it reports an article page; getItem
     * returns only these two types.
     */
    public boolean isArticleOnScreen() {
        if(readerAdapter == null) return false;
        Fragment readerFragment = readerAdapter.getItem(toPageIndex(currentPage));

        if (readerFragment instanceof ReaderArticleFragment) {
            return true;
        } else if (((ReaderPageFragment) readerFragment).isArticlePage()) {
            return true;
        } else
            return false;
    }

    // reads the issue from the arguments and loads its content
    public void loadContent() {
        // The arguments must hold the issue as JSON under "issue".
        Bundle args = getFragmentArguments();
        issue = new Gson().fromJson(args.getString("issue"), IssueObject.class);

        // Runs before any adapter exists; isArticleOnScreen is false then, so this only sets the
        // initial icons.
        refreshMenuState();

        loadHandler.reset();
        showLoadingIndicator();

        Debug.logInfo("reader load content");
        
        // Opens a statistics session with fixed client parameters; the returned session id starts
        // the 30-second upload loop.
        FensazoApi.getApiInterface()
            .openIssueStatistic(issue.id,FensazoTokenObject.getCurToken(),"2", "com.example.app", "4.0",367)
            .enqueue(new ResponseCallback<StatisticIssueOpenResponse>() {
                @Override
                public void onSuccess(StatisticIssueOpenResponse response) {
                    Debug.logInfo("Reader session id: " + response.session);
                    sessionId = response.session;
                    // Removing pending callbacks first keeps a single upload loop even if
                    // loadContent runs again.
                    handler.removeCallbacks(statisticsRunnable);
                    handler.postDelayed(statisticsRunnable, 30000);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Debug.logError("Start reader session error: " + message);
                }
            });

        // Loads the full issue with its pages and articles; the rest of the setup runs inside this
        // callback.
        DownloadManager.loadIssueForFragment(issue.id, readerFragment, new DownloadManager.Callback<FullIssue>() {
            @Override
            public void onSuccess(FullIssue fullIssue) {

                System.out.println(new Gson().toJsonTree(fullIssue).toString());

                magazine = fullIssue.issue.magazine;

                // A TOC adapter is built only when the issue has articles; otherwise the fragment
                // receives null.
                if(0 != fullIssue.articles.items.size()) {
                    tocAdapter = new TocAdapter(fullIssue.articles);
                }

                fragment.setTocAdapter(tocAdapter);

                // Built while twoPageMode is already set; setCurrentPage, reached later through
                // goToPage, reads its count.
                readerAdapter = new ReaderAdapter(readerFragment.getFragmentManager(), fullIssue);

                fragment.setPagerAdapter(readerAdapter);

                previewsAdapter = new PreviewsAdapter(readerFragment.previews, fullIssue.issue.getThumbs());

                fragment.setPreviewsAdapter(previewsAdapter);

                // Created after the fragment got its adapter, so findArticleById and
                // isArticleFavourite have a list to search even when the issue has no articles.
                if(null == tocAdapter) {
                    tocAdapter = new TocAdapter();
                }

                hideLoadingIndicator();

                // Locally stored bookmarks are read first; unreadable JSON is logged, and the
                // finally block guarantees a non-null set for every later use.
                try {
                    bookmarks = SharedPreferencesAPI.getObject(
                        "bookmarks" + issue.id, SetOfInts.type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } finally {
                    if (null == bookmarks)
                        bookmarks = new HashSet<Integer>();
                }

                // partLoaded runs once bookmark state is settled. That is immediate when
                // authentication was skipped or the device is offline, and otherwise only after
                // the server list arrives. When the request fails, or no token object exists, it
                // is not called.
                if (Connectivity.isNetworkAvailable()) {
                    if(FensazoProfileObject.skipAuth) {
                        refreshMenuState();
                        previewsAdapter.notifyDataSetChanged();
                        loadHandler.partLoaded();
                    } else {
                        if(null != FensazoTokenObject.getInstance()) {
                            FensazoApi.getApiInterface().
                                getBookmarkPages(issue.id, FensazoTokenObject.getInstance().getToken())
                                .enqueue(new FragmentResponseCallback<Set<Integer>>(readerFragment) {

                                    @Override
                                    public void onSuccess(Set<Integer> read_bookmarks) {
                                    // Server bookmarks are merged into the local set rather than
                                    // replacing it.
                                    bookmarks.addAll(read_bookmarks);

                                    refreshMenuState();
                                    previewsAdapter.notifyDataSetChanged();
                                    loadHandler.partLoaded();
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                    }
                                });
                        }
                    }

                    getAnalyticsStrategy().trackIssueOpenedOnline(issue.id);
                } else {
                    refreshMenuState();
                    getAnalyticsStrategy().trackIssueOpenedOffline(issue.id);
                    loadHandler.partLoaded();
                }

                // An "articleId" argument opens that article directly; otherwise the last saved
                // page is restored.
                Integer article_id = findIntegerArgument("articleId");

                if (null != article_id && null != tocAdapter.findArticleById(article_id)) {
                    int toc_article = tocAdapter.findArticleById(article_id).pages[0];
                    Log.e("page0",Integer.toString(toc_article));
                    Log.e("articleId",Integer.toString(article_id));
                    // Moves the pager to the article's first screen while still in page mode;
                    // toggleArticleMode then switches to article mode from that screen.
                    readerFragment.pager.setCurrentItem(toPageIndex(toc_article));
                    Log.e("count",Integer.toString(readerFragment.pager.getAdapter().getCount()));
                    toggleArticleMode();
                    // Clearing the argument makes a later loadContent find null and restore the
                    // saved page instead.
                    getFragmentArguments().putParcelable("articleId", null);
                } else {
                    // The saved value is the page number written by saveCurrentPage, or 0 if there
                    // is none.
                    int saved_page = SharedPreferencesAPI.getInt(
                        "issue" + issue.id + "page", 0);

                    int current_Item = (toPageIndex(saved_page));
                    readerFragment.pager.setCurrentItem(current_Item);
                    Log.e("wtf",Integer.toString(current_Item));

                    // goToPage turns the screen back into the first page of its spread and starts
                    // timing that view: saved page 4 in two-page mode gives screen 2, then page 3.
                    goToPage(toPageIndex(saved_page));

                    int curPrewPos = toPageIndex(currentPage);
                    int firstPos = ((LinearLayoutManager) readerFragment.previews.getLayoutManager()).findFirstVisibleItemPosition();
                    int lastPos = ((LinearLayoutManager) readerFragment.previews.getLayoutManager()).findLastVisibleItemPosition();
                    // Aims half the visible span past the current position; for example 20 with
                    // 8..14 visible scrolls to 23, posted with a 500 ms delay.
                    int centeredPos = curPrewPos + (lastPos - firstPos)/2;

                    readerFragment.previews.postDelayed(() -> {
                        readerFragment.previews.scrollToPosition(centeredPos);
                    }, 500);
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingIndicator();
                // An ExecutionException whose cause has the message "403" shows the no-access
                // toast, finishes the activity and sets the app-wide accessDenied flag; every
                // other error goes to the generic failure handler.
                if ( e instanceof ExecutionException &&
                    "403".equals(e.getCause().getMessage())) {
                    Toast.makeText(BaseFensazoApp.getAppContext(), R.string.no_access, Toast.LENGTH_LONG).show();
                    readerFragment.getActivity().finish();
                    BaseFensazoApp.accessDenied = true;
                } else {
                    FragmentResponseCallback.fail(new Exception(), readerFragment);
                }
            }
        });
    }

    /**
     * Order matters. The page is saved and the upload loop stopped, so it cannot send the queue as
     * well. recordPageTime then appends the last view's record before the queue goes out with the
     * close request.
     */
    public void onClose() {
        saveCurrentPage();
        handler.removeCallbacks(statisticsRunnable);
        recordPageTime();
        if (null != sessionId) {
            FensazoApi.getApiInterface().closeIssueStatistic(sessionId, statisticsQueue, FensazoTokenObject.getCurToken()).enqueue(new ResponseCallback<StatisticIssueResponse>() {
                @Override
                public void onSuccess(StatisticIssueResponse response) {
                    Debug.logInfo("Update statistic close success");
                    sentStatistics.clear();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Debug.logError("Error on update close statistic");
                }
            });
        }
    }

    /**
     * May return null; findIntegerArgument checks for that, loadContent does not.
     */
    public Bundle getFragmentArguments() {
        return readerFragment.getArguments();
    }

    public AnalyticsStrategy getAnalyticsStrategy() {
        return BaseFensazoApp.getAnalyticsStrategy();
    }

    // in two-page mode the first page is alone, every following screen holds two pages
    public int toViewPosition(int page) {
        // Maps a screen index to its first page number: screen 0 is page 0 and screen n starts at
        // page 2n-1, so screen 2 starts at page 3.
        if(!twoPageMode) return page;
        return page == 0 ? 0 : page * 2 - 1;
    }

    /**
     * The inverse mapping, from page number to screen. Pages 1 and 2 share screen 1, and pages 3
     * and 4 share screen 2, since (3+1)/2 and (4+1)/2 both give 2 in integer division.
     */
    public int toPageIndex(int page) {
        if(!twoPageMode) return page;
        return page == 0 ? 0 : (page + 1) / 2;
    }

    /**
     * Takes a screen index. The previous view is recorded before currentPage changes, so its time
     * is charged to the old page.
     */
    public void goToPage(int page) {
        page = toViewPosition(page);

        recordPageTime();

        Debug.logInfo("Reader go to page: " + page);
        setCurrentPage(page);
    }
    /**
     * Closes the running page view into a statistics record and starts timing the next one. The
     * format is r<sequence>,<page>,<seconds>,<articleId>,<1 in article mode else 0>; a page
     * outside any article gets an empty id field and 0. Sequence 4, page 7, 12.5 s in article 31
     * in article mode gives "r4,7,12.5,31,1".
     */
    public void recordPageTime()
    {
        // With no adapter nothing is recorded and the clock is not restarted.
        if (null == readerAdapter) return;
        // The first call after start only sets pageStartTime, because there is no earlier view to
        // record.
        if (pageStartTime > 0) {
            long curTime = System.currentTimeMillis();
            ReaderAdapter.Page page = readerAdapter.getPage(currentPage);
            if (null != page) {
                StringBuilder builder = new StringBuilder();
                builder.append("r").append(pageSequence).append(",")
                    .append(currentPage).append(",").append((curTime - pageStartTime)/1000f).append(",");
                if (page.articleId > 0) {
                    readerAdapter.getPage(currentPage);
                    builder.append(page.articleId).append(",")
                        .append(articleMode ? 1 : 0);
                } else {
                    builder.append(",").append(0);
                }
                statisticsQueue.add(builder.toString());
                // In two-page page mode, the page after a non-first currentPage gets its own
                // record with the same article fields. Its seconds come from whole-millisecond
                // integer division before the float cast, so 12.5 s is written as 12.0.
                if (!articleMode && twoPageMode && currentPage != 0 && currentPage < readerAdapter.getCount() - 1) {
                    if (null != readerAdapter.getPage(currentPage + 1)) {
                        builder = new StringBuilder();
                        builder.append("r").append(pageSequence).append(",")
                            .append(currentPage + 1).append(",").append((float) ((curTime - pageStartTime)/1000)).append(",");
                        if (page.articleId > 0) {
                            readerAdapter.getPage(currentPage);
                            builder.append(page.articleId).append(",")
                                .append(articleMode ? 1 : 0);
                        } else {
                            builder.append(",").append(0);
                        }
                        statisticsQueue.add(builder.toString());
                    }
                }
            }
        }
        // Sequence and start time advance on every call with an adapter, whether or not a record
        // was written.
        pageSequence++;
        pageStartTime = System.currentTimeMillis();
    }
    /**
     * Stores the page number, refreshes the menu and sets the counter to screen number over pager
     * count; page 3 in two-page mode with 4 screens shows "3 / 4". The pager adapter must already
     * exist.
     */
    public void setCurrentPage(int page) {
        currentPage = page;

        refreshMenuState();

        fragment.indicator.setText(
            String.format(Locale.getDefault(),"%d / %d", toPageIndex(page) + 1, readerAdapter.getCount()));
        // The preview strip is scrolled using the page number.
        if (previewsAdapter != null)
            previewsAdapter.scrollToPreview(page);
    }

    public void hideLoadingIndicator() {
        fragment.hideProgress();
    }

    public void showLoadingIndicator() {
        fragment.showProgress();
    }

    /**
     * Starts speech only when the current screen's item is an article fragment; other screens are
     * ignored.
     */
    public void startTts() {
        Fragment readerFragment = readerAdapter.getItem(toPageIndex(currentPage));
        if (readerFragment instanceof ReaderArticleFragment) {
            ReaderArticleFragment readerArticleFragment = (ReaderArticleFragment) readerFragment;
            readerArticleFragment.initTts();
        }
    }

    public void stopTts() {
        // Stops speech and clears highlighted text on the current article fragment, if there is
        // one.
        Fragment readerFragment = readerAdapter.getItem(toPageIndex(currentPage));
        if (readerFragment instanceof ReaderArticleFragment) {
            ReaderArticleFragment readerArticleFragment = (ReaderArticleFragment) readerFragment;
            readerArticleFragment.stopTts();
            readerArticleFragment.removeHighlights();
        }
    }

    /**
     * Saves the page number under "issue<id>page", the key loadContent reads back; skipped until
     * the issue has been parsed.
     */
    public void saveCurrentPage() {
        if(null != issue) {
            SharedPreferencesAPI.putInt("issue" + issue.id + "page", currentPage);
        }
    }

    /**
     * Flips article mode while keeping the reader on the same content. Notifying before
     * setCurrentItem matters, because the pager's count and the meaning of its positions change
     * with the mode. An exception is logged and leaves whatever state had been reached.
     */
    public void toggleArticleMode() {
        try {
            if (null != readerAdapter) {
                articleMode = !articleMode;
                if (articleMode) {
                    // Turning on: the current item is a screen index. The article there starts
                    // loading, and the pager moves to the pageIndexes entry for that article's
                    // first screen.
                    int page = readerFragment.pager.getCurrentItem();
                    readerAdapter.openArticleAt(page);
                    readerAdapter.notifyDataSetChanged();
                    readerFragment.pager.setCurrentItem(readerAdapter.pageIndexes.indexOf(readerAdapter.findFirstPageOfArticle(page)));
                    getAnalyticsStrategy().trackArticleModeOn(issue.id);
                } else {
                    readerAdapter.notifyDataSetChanged();

                    // Turning off: the article-mode position indexes pageIndexes, and the stored
                    // value is the screen to show in page mode.
                    readerFragment.pager.setCurrentItem(readerAdapter.pageIndexes.get(
                        readerFragment.pager.getCurrentItem()));

                    readerFragment.toolbar.setTranslationY(0f);
                    getAnalyticsStrategy().trackArticleModeOff(issue.id);
                }
                refreshMenuState();
                fragment.updateBarsVisibility();
            }
        } catch (Exception ex) {
            Log.d("Error",ex.toString());
        }
    }

    public boolean isArticleModeActive() {
        return articleMode;
    }

    /**
     * Recomputes the bookmarked and favourite flags from current state, then updates the menu
     * icons and the mode buttons.
     */
    public void refreshMenuState()
    {

        final boolean isArticleOnScreen = isArticleOnScreen();

        try {
            if (articleMode && isArticleOnScreen){
                // In article mode with an article on screen, the bookmark is looked up by the
                // pageIndexes entry at currentPage. Otherwise it is looked up by currentPage and,
                // in two-page mode, also by the next page, so either page of a spread counts.
                bookmarked = null != bookmarks && bookmarks.contains(
                    readerAdapter.pageIndexes.get(currentPage));
            } else {
                bookmarked = (null != bookmarks && bookmarks.contains(currentPage));
                if (twoPageMode)
                    bookmarked |= (null != bookmarks && bookmarks.contains(currentPage + 1));
            }

            // favourite is recomputed only in article mode and otherwise keeps its last value; an
            // index error in this block is logged and leaves the flags as far as they got.
            if (articleMode && isArticleOnScreen) {
                ReaderAdapter.Page page = readerAdapter.pages[
                    readerAdapter.pageIndexes.get(currentPage)];
                favourite = isArticleFavourite(page.articleId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The bookmark and favourite icons show their "on" state only while the network is
            // available.
            readerFragment.bookmarkItem.setIcon(
                (bookmarked && Connectivity.isNetworkAvailable()) ?
                    R.drawable.bookmark_on : R.drawable.bookmark);

            readerFragment.articleMode.setVisibility(
                readerFragment.barsVisible && (articleMode || isArticleOnScreen) ?
                    View.VISIBLE : View.GONE);
            readerFragment.articleMode.setSelected(articleMode);

            readerFragment.ttsMode.setVisibility(
                readerFragment.barsVisible && articleMode && isArticleOnScreen ?
                    View.VISIBLE : View.GONE);

            // mutate() gives each drawable its own state, so the green tint does not reach other
            // users of the same resource.
            Drawable drawable = readerFragment.articleMode.getDrawable();
            drawable.mutate();
            drawable.setColorFilter(readerFragment.getResources().getColor(R.color.button_green), PorterDuff.Mode.SRC_ATOP);
            drawable = readerFragment.ttsMode.getDrawable();
            drawable.mutate();
            drawable.setColorFilter(readerFragment.getResources().getColor(R.color.button_green), PorterDuff.Mode.SRC_ATOP);

            // The favourite item is visible only for an article shown in article mode.
            readerFragment.favouriteItem.setVisible(
                articleMode == true && isArticleOnScreen);
            readerFragment.favouriteItem.setIcon(
                favourite && Connectivity.isNetworkAvailable() ?
                    R.drawable.fav_white_reader : R.drawable.unfav_white_reader);
        } catch (Exception ex) {
            Log.d("Error",ex.toString());
        }
    }

    /**
     * Sets the flag only; callers must notify the pager adapter themselves.
     */
    public void setArticleMode(boolean articleMode) {
        this.articleMode = articleMode;
    }

    /**
     * Only the current page is persisted; loadContent rebuilds the rest.
     */
    public void onSaveState(Bundle outState) {
        saveCurrentPage();
    }

    // region Menu callbacks

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the bookmark and favourite items and returns true for them; any other id, or an
        // exception, returns false.
        try {
            int id = item.getItemId();

            // Skipped authentication shows the login dialog and offline shows the no-connection
            // message. Otherwise the local set is changed and saved to preferences before the
            // server request is made.
            if (id == R.id.bookmark) {

                final ApiInterface api = FensazoApi.getApiInterface();

                if (FensazoProfileObject.skipAuth) {
                    MainActivity.showLoginDialog(readerFragment.getActivity());
                    return true;
                } else if (!Connectivity.isNetworkAvailable()) {
                    IssueFragment.showNoConnection(fragment);
                    refreshMenuState();
                    return true;
                }

                // In article mode the bookmark key is the pageIndexes entry for the current
                // screen. In page mode it is the page number, plus the next page when a two-page
                // spread is not the first screen.
                if (bookmarked) {
                    if(articleMode) {
                        if(null != readerAdapter && null != readerAdapter.pageIndexes) {
                            int bookmarkPage = readerAdapter.pageIndexes.get(toPageIndex(currentPage));
                            bookmarks.remove(bookmarkPage);
                        }
                    } else {
                        bookmarks.remove(currentPage);
                        if (twoPageMode && currentPage != 0)
                            bookmarks.remove(currentPage + 1);
                    }
                } else {
                    if(articleMode) {
                        if(null != readerAdapter && null != readerAdapter.pageIndexes) {
                            int bookmarkPage = readerAdapter.pageIndexes.get(toPageIndex(currentPage));
                            bookmarks.add(bookmarkPage);
                        }
                    } else {
                        bookmarks.add(currentPage);
                        if (twoPageMode && currentPage != 0)
                            bookmarks.add(currentPage + 1);
                    }
                }
                // Saved under "bookmarks<id>", which loadContent reads back with SetOfInts.
                SharedPreferencesAPI.putObject("bookmarks" + issue.id, bookmarks);

                // On success, and only while the fragment is attached, the bookmarked flag flips
                // and the previews are redrawn to show the new mark.
                FragmentResponseCallback callback = new FragmentResponseCallback<Object>(readerFragment) {
                    @Override
                    public void onSuccess(Object aVoid) {
                        if (fragment.isAdded()) {
                            bookmarked = !bookmarked;
                            refreshMenuState();

                            if(null != previewsAdapter) {
                                previewsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                };
                final String token = FensazoTokenObject.getInstance().getToken();
                if (bookmarked) {
                    if(articleMode) {
                        if (null != readerAdapter && null != readerAdapter.pageIndexes) {
                            int bookmarkPage = readerAdapter.pageIndexes.get(toPageIndex(currentPage));
                            api.removeBookmark(issue.id,
                                formatIds(new int[]{bookmarkPage}),
                                token).enqueue(callback);
                        }
                    } else {
                        // Two-page requests send both pages of the spread with an empty callback,
                        // so bookmarked is not flipped here; the next refreshMenuState recomputes
                        // it from the set.
                        if (twoPageMode) {
                            api.removeBookmark(issue.id,
                                formatIds(new int[]{currentPage, currentPage + 1}),
                                token).enqueue(new EmptyCallback<>());
                        } else {
                            api.removeBookmark(issue.id,
                                formatIds(new int[]{currentPage}),
                                token).enqueue(callback);
                        }
                    }
                } else {
                    if(articleMode) {
                        if (null != readerAdapter && null != readerAdapter.pageIndexes) {
                            int bookmarkPage = readerAdapter.pageIndexes.get(toPageIndex(currentPage));
                            api.addBookmark(issue.id,
                                formatIds(new int[]{bookmarkPage}),
                                token).enqueue(callback);
                        }
                    } else {
                        if (twoPageMode) {
                            api.addBookmark(issue.id,
                                formatIds(new int[]{currentPage, currentPage + 1}),
                                token).enqueue(new EmptyCallback<>());
                        } else {
                            api.addBookmark(issue.id,
                                formatIds(new int[]{currentPage}),
                                token).enqueue(callback);
                        }
                    }
                }

                return true;
            }

            else if(id == R.id.favourite) {

                // Same login and connectivity checks as the bookmark branch.
                if (FensazoProfileObject.skipAuth) {
                    MainActivity.showLoginDialog(readerFragment.getActivity());
                    return true;
                } else if (!Connectivity.isNetworkAvailable()) {
                    IssueFragment.showNoConnection(fragment);
                    refreshMenuState();
                    return true;
                }

                final ApiInterface api = FensazoApi.getApiInterface();

                // Flips favourite once the server confirms; the TOC flag has already been changed
                // by setArticleFavourite before that.
                FragmentResponseCallback callback = new FragmentResponseCallback<Integer>(readerFragment) {
                    @Override
                    public void onSuccess(Integer id) {
                        favourite = !favourite;
                        refreshMenuState();
                    }
                };

                if (null != FensazoTokenObject.getInstance()) {
                    final String token = FensazoTokenObject.getInstance().getToken();

                    if (null != token) {
                        if (null != readerAdapter && null != readerAdapter.pageIndexes) {
                            // The article id comes from the screen stored in pageIndexes at the
                            // current position.
                            int articleId = readerAdapter.pages[(readerAdapter.pageIndexes
                                .get(toPageIndex(currentPage)))].articleId;

                            if (favourite) {
                                api.unfavoriteArticle(articleId, token).enqueue(callback);
                                setArticleFavourite(articleId, false);
                            } else {
                                api.favoriteArticle(articleId, token).enqueue(callback);
                                setArticleFavourite(articleId, true);
                            }
                        }
                    }
                }

                return true;
            }

        } catch (Exception ex) {
            // Logs the exception message, or "no message" when there is none; the item then counts
            // as not handled.
            Log.d("Error",null == ex.getMessage() ? "no message" : ex.getMessage());
        }
        return false;
    }

    /**
     * Joins the ids with a comma and a space, so {3, 4} becomes "3, 4".
     */
    public String formatIds(int[] ints) {
        return Arrays.toString(ints).replace("[", "").replace("]", "");
    }

    /**
     * Sets in_favorite on the matching TOC article, then reloads the issue and replaces its
     * article list with the TOC list so the flag is carried along. It saves the result, falling
     * back to updating the cache if saving throws. An article missing from the TOC ends the call
     * early, and load errors are ignored.
     */
    public void setArticleFavourite(int articleId, boolean in_favorite) {
        ArticleObject articleObject = null;
        for(ArticleObject article : tocAdapter.articles) {
            if(article.id == articleId) {
                articleObject = article;
                break;
            }
        }

        if(null == articleObject) return;

        articleObject.in_favorite = in_favorite ? 1 : 0;

        DownloadManager.loadIssueForFragment(issue.id, readerFragment,
            new DownloadManager.Callback<FullIssue>() {

                @Override
                public void onSuccess(FullIssue fromApi) {
                    fromApi.articles.items = tocAdapter.articles;
                    try {
                        DownloadManager.saveIssue(fromApi.issue, fromApi.articles);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        DownloadManager.updateIssueCache(fromApi.issue, fromApi.articles);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
    }

    /**
     * Reads the flag from the TOC article; an id not in the TOC gives false.
     */
    public boolean isArticleFavourite(int articleId) {
        boolean isFavourite = false;
        for(ArticleObject article : tocAdapter.articles) {
            if (article.id == articleId) {
                isFavourite = article.in_favorite == 1;
                break;
            }
        }
        return isFavourite;
    }


    // endregion

    public Integer findIntegerArgument(String id) {
        // Returns null when there are no arguments or nothing is stored under the key; a value
        // that is not an Integer throws ClassCastException.
        Bundle args = getFragmentArguments();
        if(null != args) {
            return (Integer) args.get(id);
        }

        return null;
    }
}
