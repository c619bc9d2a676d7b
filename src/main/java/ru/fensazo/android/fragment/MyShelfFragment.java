/*
 * Drives the My Shelf screen: a horizontal strip of tab titles kept in step with a four-page
 * ViewPager whose pages show history, favourites, bookmarks and downloaded issues. onViewCreated
 * builds both adapters. A tab click calls applyTab to move the pager. A swipe scrolls the strip
 * and posts a click on the matching tab, and the shared static currentPage stops the two from
 * triggering each other. The pager adapter inflates each page, stores its layout in a fragment
 * field, loads it through one shared LoadHandler and clears the field when the page is destroyed,
 * while the downloaded page's grid or list mode is saved in shared preferences and toggled from
 * the options menu.
 */
package ru.fensazo.android.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.analytics.LoadHandler;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.dialog.FensazoSearchDialog;
import ru.fensazo.android.util.ClickableRecyclerAdapter;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.SelfVisibilityChecker;
import ru.fensazo.android.util.ToolbarScrollListener;
import ru.fensazo.android.view.ArticlesAndIssuesLayout;
import ru.fensazo.android.view.BookmarksLayout;
import ru.fensazo.android.view.CustomTextView;
import ru.fensazo.android.view.DownloadedListLayout;

public final class MyShelfFragment extends BaseFragment{

    /**
     * Title and selection flag for one tab; the flag lives on the item rather than the holder, so
     * bind can restore the right color after recycling.
     */
    private class TabItem {
        public String title;
        public boolean selected = false;

        public TabItem(String title) {
            this.title = title;
        }
    }

    /**
     * View holder for one tab; tabItem and adapter are filled by bind, not by the constructor.
     */
    private class TabHolder extends RecyclerView.ViewHolder {
        public TabItem tabItem;
        public ClickableRecyclerAdapter<TabHolder> adapter;
        public CustomTextView textView;

        public TabHolder(View itemView) {
            super(itemView);

            textView = (CustomTextView) itemView.findViewById(R.id.category_text_view);

            // The listener reads adapter only when a click happens, so it uses whatever bind last
            // set.
            itemView.setOnClickListener(view -> adapter.onItemClick(this));
        }

        public void deselect() {
            tabItem.selected = false;

            // Color lookup fails when, for example, the fragment is detached and getActivity
            // returns null; the error is only printed, and the flag change above still stands.
            try {
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_text_color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void select() {
            tabItem.selected = true;

            try {
                textView.setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.tab_text_color_active));
            } catch (Exception e) {
                Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
            }
        }

        //helper method for binding data
        public void bind(final TabItem item, final ClickableRecyclerAdapter<TabHolder> clickAdapter){
            // Item and adapter are stored first because select and deselect write tabItem.selected
            // and the click listener calls adapter.
            tabItem = item;
            adapter = clickAdapter;

            textView.setText(item.title);
            if (item.selected) {
                select();
            } else {
                deselect();
            }
        }
    }

    /**
     * Adapter for the tab strip; items must be filled by setTabs before the RecyclerView asks for
     * a count.
     */
    private class TabsAdapter extends ClickableRecyclerAdapter<TabHolder> {

        public List<TabItem> items;

        @Override
        public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the item_header_category layout
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_category, parent, false);

            return new TabHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TabHolder holder, int position) {
            //at first, we need to get the item data by position
            //the order in arrays equals to position
            int trueTabIndex = position % 4;
            // position % 4 wraps positions onto four tabs, so position 5 would bind item 1; with
            // exactly four items each position maps to itself.
            holder.bind(items.get(trueTabIndex), this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onItemClick(TabHolder holder) {
            // Null arrives from the posted clicks in onResume and onPageSelected when the tab at
            // currentPage has no laid-out holder yet.
            if (holder == null) return;

            //if this tab not selected now
            if(!holder.tabItem.selected) {
                // Only a newly chosen tab moves the pager; clicking the active tab just recentres
                // it.
                applyTabFor(MyShelfFragment.this, holder.getAdapterPosition());
            }

            //deselect all tabs
            for (int i = 0; i < items.size(); i++){
                // Clears every flag and asks for rebinds; select below sets the clicked item's
                // flag back to true before those rebinds run, so only that tab keeps the active
                // color.
                items.get(i).selected = false;
                notifyItemChanged(i);

            }

            // A stale holder may carry an item no longer in items; only a listed item is selected
            // and centred.
            if(items.indexOf(holder.tabItem) != -1){
                holder.select();
                // Scrolls so the tab's centre meets the strip's centre: with a 1080 px strip (half
                // 540) and a tab at left 700 with width 200 (centre 800), the strip scrolls 260
                // px.
                int parentHalfWidth = tabsRecyclerView.getWidth() / 2;
                int itemCenterX = holder.itemView.getLeft() + (holder.itemView.getWidth() / 2);
                tabsRecyclerView.smoothScrollBy(itemCenterX - parentHalfWidth, 0);
            }
        }

        public void setTabs(String[] titles) {
            items = new ArrayList<>();
            for (String title: titles) {
                items.add(new TabItem(title));
            }
            // The first tab starts selected; an empty titles array makes get(0) throw.
            items.get(0).selected = true;
        }
    }

    /**
     * Pager adapter with one page per layout id; a page's position decides which fragment field
     * receives its layout and which loader runs.
     */
    private class ShelfContentPagerAdapter extends PagerAdapter {

        public Context context;
        public List<ViewGroup> pageViews;
        public List<Integer> pageLayoutIds = new ArrayList<>(
                Arrays.asList(
                        R.layout.shelf_history_layout,
                        R.layout.shelf_favourites_layout,
                        R.layout.shelf_bookmark_layout,
                        R.layout.shelf_downloaded_layout
                )
        );

        public LayoutInflater inflater;

        public ShelfContentPagerAdapter(Context context) {
            this.context = context;
            pageViews = new ArrayList<>(pageLayoutIds.size());

            // One null slot per layout id, so pageViews has getCount entries.
            for (int i = 0; i < pageLayoutIds.size(); i++) pageViews.add(null);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = inflater.inflate(pageLayoutIds.get(position), container, false);
            CustomTextView textView = ButterKnife.findById(pageView, R.id.my_shelf_message);
            // The message is picked by position from messages, so onViewCreated must load that
            // array before the pager builds pages; offline, every page shows the no-connection
            // text instead.
            textView.setText(Connectivity.isNetworkAvailable() ? messages[position] : getResources().getString(R.string.no_connection));

            //initialise layouts
            switch (position) {
                case 0:
                    // Each case stores the page's layout in its field before calling the reload,
                    // because the load methods read that field.
                    historyLayout = ButterKnife.findById(pageView, R.id.page_layout);
                    reloadHistory(MyShelfFragment.this);
                    break;
                case 1:
                    favouritesLayout = ButterKnife.findById(pageView, R.id.page_layout);
                    reloadFavourites(MyShelfFragment.this);
                    break;
                case 2:
                    bookmarksLayout = ButterKnife.findById(pageView, R.id.page_layout);
                    reloadBookmarks(MyShelfFragment.this);
                    break;
                case 3:
                    downloadedLayout = ButterKnife.findById(pageView, R.id.page_layout);
                    reloadDownloaded(MyShelfFragment.this);
                    break;
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View pageView = (View) object;

            switch (position) {
                case 0:
                    // Clearing the field makes reloadLayouts skip a page the pager has dropped.
                    historyLayout = null;
                    break;
                case 1:
                    favouritesLayout = null;
                    break;
                case 2:
                    bookmarksLayout = null;
                    break;
                case 3:
                    downloadedLayout = null;
                    break;
            }

            container.removeView(pageView);
        }

        @Override
        public int getCount() {
            return pageLayoutIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Because of POSITION_NONE, notifyDataSetChanged in onRefresh destroys and re-instantiates
         * every page, which reruns each page's loader.
         */
        @Override
        public int getItemPosition(Object object) {
            // pages are always recreated when the adapter is refreshed
            return POSITION_NONE;
        }

    }

    /**
     * Callback given to the page layouts through setLoadCallback.
     */
    public interface LoadingInterface {
        void updateVisibility(View view);
    }

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.content_view_pager)
    public ViewPager contentViewPager;

    @BindView(R.id.tabs_recycler_view)
    public RecyclerView tabsRecyclerView;

    @BindView(R.id.content_frame_layout)
    public FrameLayout contentLayout;

    /**
     * Shared by all pages; each load method resets it before starting.
     */
    public final LoadHandler loadHandler;

    public AlertDialog deleteDialog;
    public MenuItem gridModeItem;

    public ToolbarScrollListener scrollListener;
    public DownloadedListLayout downloadedLayout;
    public ArticlesAndIssuesLayout historyLayout;
    public ArticlesAndIssuesLayout favouritesLayout;
    public BookmarksLayout bookmarksLayout;

    public ShelfContentPagerAdapter pagerAdapter;
    public TabsAdapter tabsAdapter;

    /**
     * Static, so the selected page outlives this fragment instance; applyTab and onPageSelected
     * keep it and the pager in step.
     */
    public static int currentPage = 0;
    /**
     * Starts as grid and is overwritten in onViewCreated when the "issuesGridMode" preference
     * exists.
     */
    public boolean gridMode = true;
    public String[] messages;

    public ActionBar actionBar;

    {
        // Runs in an instance initializer; getAnalyticsStrategy() is called here once, and the
        // bound method reference keeps that result.
        loadHandler = new LoadHandler(this, 4, getAnalyticsStrategy()::trackElapsed);
    }

    /**
     * Casts to SelfVisibilityChecker, so any view handed to it must implement that type or a
     * ClassCastException follows.
     */
    public LoadingInterface loadingCallback = view -> ((SelfVisibilityChecker)view).checkVisibility();

    /**
     * Static accessors and reload wrappers let the inner adapters reach the fragment through an
     * explicit instance.
     */
    public static TabsAdapter getTabsAdapter(MyShelfFragment mf){
        return mf.tabsAdapter;
    }

    public static String[] getMessages(MyShelfFragment mf){
        return mf.messages;
    }

    public static void reloadHistory(MyShelfFragment mf){
        mf.loadHistoryLayout();
    }

    public static void reloadFavourites(MyShelfFragment mf){
        mf.loadFavouritesLayout();
    }

    public static void reloadBookmarks(MyShelfFragment mf){
        mf.loadBookmarksLayout();
    }

    public static void reloadDownloaded(MyShelfFragment mf){
        mf.loadDownloadedLayout();
    }

    public final void loadBookmarksLayout(){
        // Nothing to do while the bookmarks page is not instantiated.
        if (bookmarksLayout == null)
            return;

        try {
            loadHandler.reset();

            //reloading bookmarks
            bookmarksLayout.setHostFragment(MyShelfFragment.this);
            bookmarksLayout.setLoadCallback(loadingCallback);
            bookmarksLayout.reloadBookmarks();
            // Visibility is rechecked 100 ms later on the layout's own message queue, after the
            // reload call has returned.
            bookmarksLayout.postDelayed(() -> bookmarksLayout.checkVisibility(), 100);
        } catch (Exception e) {
            // Any failure in the reload is logged and dropped, so the page stays as it was.
            Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
        }

    }

    public final void loadDownloadedLayout(){
        loadHandler.reset();

        if(downloadedLayout != null){
            // A freshly inflated layout is toggled once when gridMode is false, to match the saved
            // mode.
            if(!gridMode) downloadedLayout.toggleLayout();
            downloadedLayout.addOnScrollListener(scrollListener);
            // Deletion requests from the list go to showDeleteDialog, which asks for confirmation
            // before removing anything.
            downloadedLayout.setItemDeletionListener(this::showDeleteDialog);
        }

        if(downloadedLayout != null)
            downloadedLayout.checkVisibility();
    }

    public final void loadFavouritesLayout(){
        loadHandler.reset();

        // The handler is reset before this check, so it is cleared even when the page is absent.
        if(favouritesLayout == null) return;
        favouritesLayout.setLoadCallback(loadingCallback);
        favouritesLayout.resetIssues();
        favouritesLayout.loadData(loadHandler);
        favouritesLayout.checkVisibility();
    }

    /**
     * Called from instantiateItem right after historyLayout is set for page 0.
     */
    public final void loadHistoryLayout() {
        loadHandler.reset();
        historyLayout.setLoadCallback(loadingCallback);
        historyLayout.resetIssues();
        historyLayout.reloadData(loadHandler);
        historyLayout.checkVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(Connectivity.isNetworkAvailable()) {
            // Passing true reloads every instantiated page, whatever currentPage is.
            reloadLayouts(true);
        }

        if(tabsRecyclerView != null) {
            tabsRecyclerView.scrollToPosition(currentPage);
            // The click is posted so it runs after the scroll, when the holder at currentPage may
            // exist; if it is still off screen, findViewHolderForAdapterPosition returns null and
            // onItemClick ignores it.
            tabsRecyclerView.postDelayed(() -> tabsAdapter.onItemClick((TabHolder) tabsRecyclerView.findViewHolderForAdapterPosition(currentPage)), 0);
        }
    }

    /**
     * Makes ViewPager set to given pos
     * @param position position to select
     */
    public final void applyTab(int position) {
        // Wraps into 0..3, so 5 becomes 1; currentPage is set before setCurrentItem so the
        // resulting onPageSelected sees no change and posts no second tab click.
        currentPage = position % 4;

        if(currentPage != contentViewPager.getCurrentItem()){
            contentViewPager.setCurrentItem(currentPage, true);
        }
        // The grid/list menu item applies only to page 3, the downloaded page.
        if(gridModeItem != null) gridModeItem.setVisible(currentPage == 3);

        // scrollListener is created at the end of onViewCreated, so applyTab must not run before
        // then.
        scrollListener.resetOffset();
    }

    /**
     * Sets the index without wrapping it or moving the pager.
     */
    public void setCurrentPage(int position) {
        currentPage = position;
    }

    public void reloadLayouts(boolean isLoadingNeeded) {
        loadHandler.reset();

        // Each page reloads when forced or when it is not the page on screen: reloadLayouts(false)
        // with currentPage 1 reloads history and bookmarks but leaves favourites; the downloaded
        // page is not touched here.
        if (isLoadingNeeded || currentPage != 0) {
            if (historyLayout != null) {
                historyLayout.resetIssues();
                historyLayout.reloadData(loadHandler);
            }
        }

        if (isLoadingNeeded || currentPage != 1) {
            if (favouritesLayout != null) {
                favouritesLayout.resetIssues();
                favouritesLayout.loadData(loadHandler);
            }
        }

        if (isLoadingNeeded || currentPage != 2) {
            if (bookmarksLayout != null) {
                bookmarksLayout.reloadBookmarks();
            }
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_shelf;
    }

    @Override
    public void onRefresh() {
        // Before onViewCreated there is no adapter to refresh.
        if (pagerAdapter == null) return;
        pagerAdapter.notifyDataSetChanged();
    }

    public static void applyTabFor(MyShelfFragment myShelfFragment, int position) {
        myShelfFragment.applyTab(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search dialog gets the first chance to consume the item.
        if (FensazoSearchDialog.handleMenuItem(this, item))
            return true;
        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivity) getActivity()).toggleDrawer();
                break;
            case R.id.grid_mode:
                // Toggles the list, then reads the actual mode back instead of flipping gridMode
                // on its own.
                downloadedLayout.toggleLayout();
                gridMode = downloadedLayout.isGridMode();

                item.setIcon(gridMode ? R.drawable.ic_grid_on : R.drawable.ic_grid);
                if(item.getIcon() != null) {
                    // mutate keeps the tint from reaching other users of the same drawable.
                    item.getIcon().mutate();
                    item.getIcon().setColorFilter(getResources().getColor(R.color.icon_main_color), PorterDuff.Mode.SRC_ATOP);
                }

                // Saved under the key that onViewCreated reads back.
                SharedPreferencesAPI.putBoolean("issuesGridMode", gridMode);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment's own toolbar becomes the activity's action bar, with the tinted burger
        // icon as its home indicator; pressing it toggles the drawer in onOptionsItemSelected.
        getBaseActivity().setSupportActionBar(toolbar);
        actionBar = getBaseActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_burger);
        drawable.setColorFilter(getResources().getColor(R.color.white_text), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(drawable);

        getBaseActivity().setToolbarTitle(R.string.my_shelf);

        if (SharedPreferencesAPI.contains("issuesGridMode")) {
            gridMode = SharedPreferencesAPI.getBoolean("issuesGridMode");
        }

        // Tab titles and per-page messages come from parallel arrays indexed by page.
        final String[] tabs = getResources().getStringArray(R.array.my_shelf_tabs);
        messages = getResources().getStringArray(R.array.my_shelf_messages);
        pagerAdapter = new ShelfContentPagerAdapter(getContext());
        tabsAdapter = new TabsAdapter();
        // Tabs are set before the strip gets this adapter, since getItemCount reads items.
        tabsAdapter.setTabs(tabs);

        contentViewPager.setAdapter(pagerAdapter);

        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                try {
                    // Returns when applyTab has already set currentPage, so only swipes reach the
                    // tab strip and the pager and tabs never call each other in a loop.
                    if(currentPage == i) return;

                    currentPage = i;
                    tabsRecyclerView.scrollToPosition(currentPage);
                    // Same posted click as in onResume: it selects and centres the swiped-to tab
                    // once the scroll has laid out its holder.
                    tabsRecyclerView.postDelayed(() -> tabsAdapter.onItemClick((TabHolder) tabsRecyclerView.findViewHolderForAdapterPosition(currentPage)), 0);
                    //analytics
                    BaseFensazoApp.getAnalyticsStrategy().trackScreen(R.string.analytic_screen_myshelfscreen, tabs[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabsRecyclerView.setAdapter(tabsAdapter);

        // The listener gets the strip's parent view; applyTab resets its offset on each tab
        // change.
        scrollListener = new ToolbarScrollListener((View) tabsRecyclerView.getParent());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.my_shelf, menu);

            gridModeItem = menu.findItem(R.id.grid_mode);
            // Shown only on page 3, the same rule applyTab uses on later page changes.
            gridModeItem.setVisible(currentPage == 3);
            gridModeItem.setIcon(gridMode ? R.drawable.ic_grid_on : R.drawable.ic_grid);

            // Tints every icon in the menu, mutating each first so the shared drawable stays
            // untinted elsewhere.
            for (int i = 0; i < menu.size(); i++) {
                if(menu.getItem(i).getIcon() != null) {
                    menu.getItem(i).getIcon().mutate();
                    menu.getItem(i).getIcon().setColorFilter(getResources().getColor(R.color.icon_main_color), PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    public final void showDeleteDialog(IssueObject issue) {
        // Only one confirmation dialog at a time; a request while one is showing is dropped.
        if (deleteDialog != null && deleteDialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.deletion_alert_message))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    // Confirming deletes the issue's cached download, removes it from the list,
                    // closes the dialog and reports the deletion to analytics.
                    DownloadManager.deleteIssueCache(issue.id);
                    downloadedLayout.removeIssue(issue);
                    dialog.cancel();
                    getAnalyticsStrategy().onIssueDeleted(issue.id);
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        deleteDialog = builder.create();
        deleteDialog.show();
    }
}
