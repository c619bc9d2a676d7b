/*
 * Shows a horizontal category strip above a ViewPager with one issue list per category. Picking an
 * issue fills in and fades in a panel with download, cancel-download, remove, favourite and price
 * controls. Category choice flows both ways: a tap in the strip moves the pager, and a page swipe
 * selects the strip entry. Both paths write selectedCategoryId, which onPause saves. onViewCreated
 * wires the toolbar, strip, pager and an editor-selection request, whose reply later inserts an
 * extra category and rebuilds the pages. The panel handlers share selectedIssue and currentList,
 * which the page lists and the pager callbacks set.
 */
package ru.fensazo.android.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.analytics.LoadHandler;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.callbacks.EmptyCallback;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.EditorSelectionResponse;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.IssueResponseEx;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.dialog.FensazoSearchDialog;
import ru.fensazo.android.util.AnimationEndListener;
import ru.fensazo.android.util.BackPressHandler;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.Debug;
import ru.fensazo.android.util.ToolbarScrollListener;
import ru.fensazo.android.view.CategoriesAdapter;
import ru.fensazo.android.view.CustomButton;
import ru.fensazo.android.view.CustomTextView;
import ru.fensazo.android.view.SwipeRefreshIssuesList;
import ru.fensazo.android.view.gestures.SwipeListener;

public final class IssuesFragment extends BaseFragment implements BackPressHandler
{
    /**
     * The bound view fields below are null until the ViewBinder runs and are nulled again by its
     * unbinder.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.issues_lists) ViewPager issuesPager;

    @BindView(R.id.categories_recycler_view) RecyclerView recyclerView;

    @BindView(R.id.dialog_layout) View dialogLayout;

    @BindView(R.id.download_button) CustomButton downloadButton;

    @BindView(R.id.cancel_download_button) CustomButton cancelDownloadButton;

    @BindView(R.id.remove_button) CustomButton removeButton;

    @BindView(R.id.cancel_button) CustomButton cancelButton;

    @BindView(R.id.unfavourite_button) CustomButton unfavButton;

    @BindView(R.id.favourite_button) CustomButton favButton;

    @BindView(R.id.price_layout) FrameLayout priceLayout;

    @BindView(R.id.price) CustomTextView price;

    /**
     * Created in onViewCreated on the category strip and added to every page list, so all pages
     * drive the strip. toggleGridMode resets its offset.
     */
    private ToolbarScrollListener scrollListener;
    /**
     * Its category list and count define both the pager size and the category each page loads.
     */
    private CategoriesAdapter categoriesAdapter;
    private IssuesListPagerAdapter pagerAdapter;
    /**
     * Page list for the pager position last settled on. It stays null until the current page is
     * instantiated; the click handlers dereference it without a check.
     */
    private SwipeRefreshIssuesList currentList;

    /**
     * Set by the item-select listener of whichever page the user taps. Every panel handler reads
     * it, so it is null until an issue has been selected.
     */
    private IssueObject selectedIssue;

    /**
     * The last dialog shown. confirmDelete and the no-wifi prompt return early while it is still
     * showing, so the two never stack.
     */
    private AlertDialog alertDialog;

    private MenuItem gridMenuItem;

    /**
     * A category id, not a pager index. It starts from getIntParam with a default of -4, and both
     * the page callback and the strip callback update it.
     */
    private int selectedCategoryId;

    // content type id (radio, issue, etc.)
    private int contentTypeId;

    /**
     * onSwipe returns true for every direction. The listener is set as the touch listener only on
     * pages built while gridMode is on.
     */
    private final View.OnTouchListener swipeListener = new SwipeListener(getActivity())
    {
        @Override
        public boolean onSwipe(Direction direction)
        {
            return true;
        }
    };

    /**
     * The 1 is handed to LoadHandler as given. Every instantiated page queues loadHandler::partLoaded
     * as a pending action.
     */
    private final LoadHandler loadHandler = new LoadHandler(this, 1, getAnalyticsStrategy()::trackElapsed);

    /**
     * Starts as true. onViewCreated replaces it with the stored "issuesGridMode" value when that
     * key exists.
     */
    private boolean gridMode = true;
    /**
     * Read once when the fragment is constructed. Each page gets the value as it is built, so a
     * later preference change does not reach existing pages.
     */
    private boolean filterArticles = SharedPreferencesAPI.getBoolean("issuesFilterArticles");

    @Override
    public int getLayoutResId()
    {
        return R.layout.fragment_issues;
    }

    /**
     * Shows a delete confirmation for one issue's cache unless another dialog is still showing.
     * The cache is deleted only when the positive button is pressed.
     */
    private void confirmDelete(int issueId)
    {
        if (alertDialog != null && alertDialog.isShowing())
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder
                .setMessage(getString(R.string.deletion_alert_message))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getString(R.string.delete), (dialogInterface, i) -> {
                    DownloadManager.deleteIssueCache(issueId);
                    dialogInterface.cancel();
                    // The deletion is tracked only on the confirm branch, after the cache
                    // delete call.
                    getAnalyticsStrategy().trackIssueCacheDeleted(issueId);
                })
                .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) ->
                {
                    dialogInterface.cancel();
                });

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends a local broadcast carrying the issue id and a progress of -1. Both download paths send
     * it right after starting a download.
     */
    private void broadcastDownloadStatus(int issueId)
    {
        Intent intent = new Intent("ru.fensazo.android.DownloadManager.ACTION_ISSUE_DOWNLOAD_STATUS");
        intent.putExtra("id", issueId);
        intent.putExtra("progress", -1);

        LocalBroadcastManager.getInstance(BaseFensazoApp.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Inserts the first returned section as category -5. When skipAuth is set or no subscription
     * is active, it goes at position 4, otherwise at 3. For example, a logged-in subscriber gets
     * it at index 3. An empty sections list throws at get(0), and the catch below logs it.
     */
    private final ResponseCallback<EditorSelectionResponse> editorSelectionCallback = new ResponseCallback<EditorSelectionResponse>()
    {
        @Override
        public void onSuccess(EditorSelectionResponse response)
        {
            // The category and pager adapters are changed here, so the work is posted to the UI
            // thread.
            getBaseActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        IssuesResponse result = response.sections.get(0);

                        if (FensazoProfileObject.skipAuth || !SubscriptionInfoResponse.isSubscriptionActive())
                            categoriesAdapter.insertCategory(new CategoryObject(-5, result.sectionName,
                                    "editor_selection"), 4);
                        else
                            categoriesAdapter.insertCategory(new CategoryObject(-5, result.sectionName,
                                    "editor_selection"), 3);

                        categoriesAdapter.notifyDataSetChanged();

                        // The pager count is read from categoriesAdapter, so the pager must be
                        // told after the insert. POSITION_NONE makes it rebuild every page.
                        pagerAdapter.notifyDataSetChanged();

                        // The insert shifts the later tabs (and a saved -5 could not be scrolled
                        // to before it existed), so the saved category is scrolled to again now.
                        categoriesAdapter.scrollToCategoryId(selectedCategoryId);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.d("Error", (e.getMessage() == null) ? "no message" : e.getMessage());
                    }
                }
            });
        }

        // A failed request is ignored, and the strip keeps its categories without the editor
        // selection.
        @Override
        public void onError(int code, String message)
        {
        }
    };

    /**
     * Builds one SwipeRefreshIssuesList page per category. lists holds the list built for each
     * position, and unbuilt positions stay null. destroyItem does not clear a slot, so getList can
     * return a list whose page has been removed.
     */
    private class IssuesListPagerAdapter extends PagerAdapter
    {
        LayoutInflater inflater;
        Context context;
        CategoriesAdapter categories;
        /**
         * This field shadows the fragment's currentList. The fragment's own field is set
         * explicitly through IssuesFragment.this in instantiateItem.
         */
        SwipeRefreshIssuesList currentList;
        List<SwipeRefreshIssuesList> lists;
        int contentTypeId;

        IssuesListPagerAdapter(Context context, CategoriesAdapter categories, int contentTypeId)
        {
            this.context = context;
            this.categories = categories;
            this.contentTypeId = contentTypeId;
            resetLists();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // The page count follows the category adapter, including the inserted editor-selection
            // entry.
            return categories.getItemCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the inflated root view as the page key, so identity
            // comparison matches a page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Rebuilds the slot list when the category count has changed (the editor-selection
            // insert), so pages stored earlier stay reachable through getList.
            if (lists.size() != categories.getItemCount())
                resetLists();
            // attachToRoot is false because the view is added to the container explicitly just
            // before returning.
            View view = inflater.inflate(R.layout.fragment_issues_list, container, false);
            currentList = (SwipeRefreshIssuesList) ButterKnife.findById(view, R.id.selected_issues_list);
            currentList.setContentTypeId(contentTypeId);
            currentList.setTitleVisibility(View.GONE);
            currentList.setLarge(true);
            currentList.attachSwipeHelper();
            // A tap on an issue in this page makes it the selected issue and shows the description
            // panel.
            currentList.setItemSelectListener(item -> {
                selectedIssue = item;
                updateDescription();
            });

            // A new list is toggled once when gridMode is on. toggleGridModes later flips only
            // lists that were already built.
            if (gridMode)
            {
                currentList.toggleGridMode();
                currentList.setOnTouchListener(swipeListener);
            }

            currentList.setFilterArticles(filterArticles);

            // The shared listener moves the category strip, and the new per-page listener moves
            // the toolbar.
            currentList.addScrollListener(scrollListener);
            currentList.addScrollListener(new ToolbarScrollListener(toolbar));
            // Loads the category at the same position as this page, so this index and the slot
            // index must refer to the same category order.
            currentList.loadCategory(categories.getCategories().get(position).id);
            currentList.addPendingAction(loadHandler::partLoaded);
            // Needs a slot at this position, which resetLists above provides by matching the slot
            // count to the category count.
            lists.set(position, currentList);

            // The pager's current page becomes the current list whenever it is built: page 0 is
            // never announced through a page-select callback, a page selected before the first
            // layout is announced before it exists, and a rebuild replaces the announced list.
            if (position == issuesPager.getCurrentItem())
            {
                IssuesFragment.this.currentList = lists.get(position);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The cast requires the fragment_issues_list layout root to be a LinearLayout,
            // otherwise removal throws ClassCastException.
            container.removeView((LinearLayout) object);
        }

        /**
         * Reporting every page as gone makes each notifyDataSetChanged destroy and rebuild all
         * pages, which reloads their categories.
         */
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        /**
         * Returns null for a position whose page has not been built yet. Callers such as
         * onPageSelected must handle that.
         */
        SwipeRefreshIssuesList getList(int index)
        {
            return lists.get(index);
        }

        /**
         * Flips only the lists built so far and skips null slots.
         */
        void toggleGridModes()
        {
            for (SwipeRefreshIssuesList list : lists)
            {
                if (list != null)
                {
                    list.toggleGridMode();
                }
            }
        }

        /**
         * Fills the list with nulls because set(position) in instantiateItem needs an existing
         * element, and capacity alone gives none.
         */
        void resetLists()
        {
            lists = new ArrayList<>(categories.getItemCount());

            for (int i = 0; i < categories.getItemCount(); i++)
            {
                lists.add(null);
            }
        }
    }

    /**
     * The panel fade lasts 1 millisecond, so show and hide take effect almost at once.
     */
    private static final int DIALOG_TRANSITION_DURATION = 1;

    /**
     * The price is shown only when the distribution model is 2 and the issue is neither bought nor
     * free. The three download buttons depend on active and cached state. For example, not active
     * and not cached shows Download, active and not cached shows Cancel, and not active and cached
     * shows Remove. An issue that is both active and cached shows none of the three.
     */
    private void updateDescription()
    {
        priceLayout.setVisibility(FensazoProfileObject.getDistributionModel() == 2 && !selectedIssue.isBought()
                && !selectedIssue.isFree() ? View.VISIBLE : View.GONE);
        price.setText(selectedIssue.amount + " " + "CRED.");
        // The touch listeners consume touches on the price area, so a tap there does not reach
        // dialogLayout, whose click closes the panel.
        price.setOnTouchListener((v, event) -> true);
        priceLayout.setOnTouchListener((v, event) -> true);

        downloadButton.setVisibility(!DownloadManager.isIssueActive(selectedIssue.id) && !DownloadManager.hasIssueCache(selectedIssue.id, true) ? View.VISIBLE : View.GONE);
        cancelDownloadButton.setVisibility(DownloadManager.isIssueActive(selectedIssue.id) && !DownloadManager.hasIssueCache(selectedIssue.id, true) ? View.VISIBLE : View.GONE);
        removeButton.setVisibility(!DownloadManager.isIssueActive(selectedIssue.id) && DownloadManager.hasIssueCache(selectedIssue.id, true) ? View.VISIBLE : View.GONE);
        unfavButton.setVisibility(selectedIssue.in_favorite == 1 ? View.VISIBLE : View.GONE);
        favButton.setVisibility(selectedIssue.in_favorite == 0 ? View.VISIBLE : View.GONE);

        // The layout becomes VISIBLE only when the fade-in ends, and handleBackPress checks for
        // that state.
        dialogLayout.animate().alpha(1).setDuration(DIALOG_TRANSITION_DURATION).setListener(new AnimationEndListener()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                dialogLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideDescription()
    {
        dialogLayout.animate().alpha(0).setDuration(DIALOG_TRANSITION_DURATION).setListener(new AnimationEndListener()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                dialogLayout.setVisibility(View.GONE);
            }
        });
    }

    @OnClick({R.id.cancel_button,
            R.id.dialog_layout})
    public void onCancelClick()
    {
        hideDescription();
    }

    /**
     * The panel closes right away, and deletion happens later only if the confirmation dialog's
     * positive button is pressed.
     */
    @OnClick(R.id.remove_button)
    public void onRemoveStoredClick()
    {
        confirmDelete(selectedIssue.id);
        hideDescription();
    }

    /**
     * An issue counts as already downloaded only when a cached entry matches both its id and its
     * magazineId. If it is cached, a toast is shown. If not cached and online, access is checked
     * before downloading. If not cached and offline, the panel hides and a toast is shown.
     */
    @OnClick(R.id.download_button)
    public void onDownloadClick()
    {
        boolean cached = false;
        for (IssueResponseEx response : DownloadManager.iterateCachedIssues(true))

        {
            if (response.issue.id == selectedIssue.id
                    && response.issue.magazineId == selectedIssue.magazineId)
            {
                cached = true;
                break;
            }
        }
        if (cached)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.issue_already_downloaded), Toast.LENGTH_SHORT).show();
            hideDescription();
        }
        else if (Connectivity.isNetworkAvailable())
        {
            // On success, Wi-Fi starts the download directly, and any other connection asks first.
            // onError is empty, so a failed access check leaves the panel open.
            IssueFragment.checkAccessThen(this, selectedIssue, new DownloadManager.Callback()
            {
                @Override
                public void onSuccess(Object result)
                {
                    if (Connectivity.isWifiConnected(getActivity()))
                    {
                        try
                        {
                            // The title is built from the magazine that the current page's list
                            // resolves for the issue, so currentList must be set when this
                            // callback runs.
                            DownloadManager.downloadIssue(selectedIssue.id,
                                    selectedIssue.getTitle(
                                            currentList.getMagazineById(selectedIssue.magazineId)));
                            broadcastDownloadStatus(selectedIssue.id);

                            hideDescription();
                            getAnalyticsStrategy().trackDownloadStarted(selectedIssue.id);
                        }
                        catch (Exception e)
                        {
                            Log.d("Error", (e.getMessage() == null) ? "no message" : e.getMessage());

                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        if (alertDialog != null && alertDialog.isShowing())
                            return;

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                        alertDialogBuilder
                                .setMessage(getString(R.string.issue_alert_no_wifi))
                                .setIcon(R.mipmap.ic_launcher)
                                .setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> {
                                    // Confirming in the dialog starts the download through
                                    // downloadIssueWithFlag with the flag set to true.
                                    DownloadManager.downloadIssueWithFlag(selectedIssue.id, true,
                                            selectedIssue.getTitle(
                                                    currentList.getMagazineById(selectedIssue.magazineId)));
                                    broadcastDownloadStatus(selectedIssue.id);

                                    dialogInterface.cancel();
                                    hideDescription();
                                    getAnalyticsStrategy().trackDownloadStarted(selectedIssue.id);
                                })
                                .setNegativeButton(getString(R.string.no), (dialogInterface, i) ->
                                {
                                    dialogInterface.cancel();
                                    hideDescription();
                                });

                        alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }

                @Override
                public void onError(Throwable e)
                {

                }
            });
        }
        else
        {
            hideDescription();
            Toast.makeText(BaseFensazoApp.getAppContext(), getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.cancel_download_button)
    public void onCancelDownloadClick()
    {
        // Marks the selected issue's download as cancelled and closes the panel without waiting
        // for the download to stop.
        DownloadManager.markCancelled(selectedIssue.id);
        hideDescription();
    }

    /**
     * Without a login (skipAuth), only the login dialog opens. Otherwise the favourite request is
     * sent, and the list is updated at once without waiting for the reply.
     */
    @OnClick(R.id.favourite_button)
    public void onFavClick()
    {
        if (FensazoProfileObject.skipAuth)
        {
            MainActivity.showLoginDialog(getActivity());
            hideDescription();
            return;
        }

        // EmptyCallback ignores the outcome, so the local favourite flag is not rolled back if the
        // request fails.
        executeCall(FensazoApi.getApiInterface().favoriteIssue(selectedIssue.id,
                FensazoTokenObject.getInstance().getToken()), new EmptyCallback());
        try
        {
            currentList.setIssueFavorite(selectedIssue, true);
        }
        catch (Exception e)
        {
            Log.d("Error", (e.getMessage() == null) ? "no message" : e.getMessage());
        }
        hideDescription();
    }

    @OnClick(R.id.unfavourite_button)
    public void onUnfavClick()
    {
        // Mirrors onFavClick, but here an exception from setIssueFavorite is not caught.
        if (FensazoProfileObject.skipAuth)
        {
            MainActivity.showLoginDialog(getActivity());
            hideDescription();
            return;
        }

        executeCall(FensazoApi.getApiInterface().unfavoriteIssue(selectedIssue.id,
                FensazoTokenObject.getInstance().getToken()), new EmptyCallback());
        currentList.setIssueFavorite(selectedIssue, false);
        hideDescription();
    }

    @Override
    public void onRefresh()
    {
        // pagerAdapter is null before onViewCreated has set it up, so an early refresh does
        // nothing.
        if (pagerAdapter == null)
        {
            return;
        }
        // Because of POSITION_NONE, this rebuilds and reloads every page.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the built lists under the old mode before the flag flips. The icon and the saved
     * preference then follow the new value.
     */
    private void toggleGridMode(MenuItem item)
    {
        if (item == null)
        {
            return;
        }
        pagerAdapter.toggleGridModes();
        gridMode = !gridMode;
        updateGridIcon(item);

        if (gridMode)
        {
            BaseFensazoApp.getAnalyticsStrategy().trackGridModeOn();
        }
        else
        {
            BaseFensazoApp.getAnalyticsStrategy().trackGridModeOff();
        }
        SharedPreferencesAPI.putBoolean("issuesGridMode", gridMode);
        // The scroll offset is reset after the mode change.
        scrollListener.resetOffset();
    }

    private void updateGridIcon(MenuItem item)
    {
        item.setIcon(gridMode ? R.drawable.ic_grid_on : R.drawable.ic_grid);

        try
        {
            Drawable drawable = item.getIcon();
            if (drawable != null)
            {
                // mutate gives this icon its own drawable state, so the tint does not spread to
                // other users of the same resource.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.icon_main_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("Error", (e.getMessage() == null) ? "no message" : e.getMessage());
        }
    }

    @Override
    public void onPause()
    {
        // The id is written under both keys that onViewCreated passes to getIntParam, the
        // preference and the "category" argument, so a restored view returns to the same category.
        SharedPreferencesAPI.putInt("issues.selectedCategoryId", selectedCategoryId);

        if (getArguments() != null)
            getArguments().putInt("category", selectedCategoryId);
        Log.d("IssuesFragment", "saving " + "issues.selectedCategoryId" + " as " + selectedCategoryId);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The search dialog gets the first chance at every menu item.
        if (FensazoSearchDialog.handleMenuItem(this, item))
            return true;
        switch (item.getItemId())
        {
            case R.id.grid_mode:
                toggleGridMode(item);
                return true;
            // Opens the drawer and then falls through to super, because break skips the early
            // return.
            case android.R.id.home:
                ((MainActivity) getActivity()).toggleDrawer();
            break;
            default:
                // Every other item id is treated as a category id, matching the items added in
                // onCreateOptionsMenu. For example, item id 12 selects and scrolls to category 12.
                // A missing category only logs.
                try
                {
                    categoriesAdapter.onCategoryClicked(categoriesAdapter.findCategoryById(item.getItemId()));
                    categoriesAdapter.scrollToCategoryId(item.getItemId());
                }
                catch (Exception e)
                {
                    Debug.logError(e.toString());
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // All setup below runs inside one try. An exception part way through is logged and leaves
        // the remaining views unwired.
        super.onViewCreated(view, savedInstanceState);

        try
        {
            if (SharedPreferencesAPI.contains("issuesGridMode"))
            {
                gridMode = SharedPreferencesAPI.getBoolean("issuesGridMode");
            }

            getBaseActivity().setSupportActionBar(toolbar);
            ActionBar actionBar = getBaseActivity().getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            Drawable burger = getResources().getDrawable(R.drawable.ic_burger);
            burger.setColorFilter(getResources().getColor(R.color.white_text), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(burger);

            // The default of -4 applies when neither the argument nor the preference gives a
            // value.
            selectedCategoryId = getIntParam("category", "issues.selectedCategoryId", -4);
            // content type id (radio, issue, etc.)
            contentTypeId = getIntParam("contentTypeId", "contentTypeId", -1);

            switch (contentTypeId)
            {
                case MagazineObject.CONTENT_TYPE_MAGAZINE:
                    getBaseActivity().setToolbarTitle(getString(R.string.issues));
                    break;
                case MagazineObject.CONTENT_TYPE_BOOK:
                    getBaseActivity().setToolbarTitle(getString(R.string.books));
                    break;
                case MagazineObject.CONTENT_TYPE_NEWSPAPER:
                    getBaseActivity().setToolbarTitle(getString(R.string.newspapers));
                    break;
                case MagazineObject.CONTENT_TYPE_AUDIOBOOK:
                    getBaseActivity().setToolbarTitle(getString(R.string.audiobooks));
                    break;
                case MagazineObject.CONTENT_TYPE_STREAM_RADIO:
                    getBaseActivity().setToolbarTitle(getString(R.string.radios));
                    break;
                default:
                    getBaseActivity().setToolbarTitle(getString(R.string.issues));
                    break;
            }

            loadHandler.reset();
            scrollListener = new ToolbarScrollListener(recyclerView);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            // On a tap in the strip, it stores the selected category's id and moves the pager to
            // the same index.
            categoriesAdapter = new CategoriesAdapter(recyclerView, position ->
            {
                selectedCategoryId = categoriesAdapter.getCategories().get(categoriesAdapter.findSelectedIndex()).id;

                try
                {
                    issuesPager.setCurrentItem(categoriesAdapter.findSelectedIndex(), true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
            // The category filter must run before getSortedItems, so the strip shows only this
            // content type's categories.
            CategoriesResponse.getInstance().filterByType(contentTypeId);
            categoriesAdapter.setCategories(CategoriesResponse.getInstance().getSortedItems(), selectedCategoryId);
            // The reply is handled by editorSelectionCallback, which inserts category -5 and
            // rebuilds the pages.
            FensazoApi.getApiInterface().getEditorSelection(8, 0, null, null, 0, 1, 1,
                    FensazoTokenObject.getCurToken(), 1, null, null, null).enqueue(editorSelectionCallback);
            pagerAdapter = new IssuesListPagerAdapter(getContext(), categoriesAdapter, contentTypeId);

            issuesPager.setAdapter(pagerAdapter);
            issuesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                // Starts at -1, so the first selected page can never count as a backward move.
                private int lastPosition = -1;

                @Override
                public void onPageScrolled(int position, float v, int i1)
                {
                    // do nothing
                }

                @Override
                public void onPageSelected(int position)
                {
                    // Can be null when the page is selected before it is built. The null check
                    // below handles that.
                    currentList = pagerAdapter.getList(position);
                    final CategoryObject category = categoriesAdapter.getCategories().get(position);
                    IssuesFragment.this.selectedCategoryId = category.id;
                    // The screen name is "Category" plus the tag with its first letter upper-cased
                    // and the rest lower-cased. For example, tag "NEWS" gives "CategoryNews". A
                    // null or empty tag uses the id instead, for example "Category12".
                    BaseFensazoApp.getAnalyticsStrategy().trackScreen(R.string.analytic_screen_magazinesscreen, "Category" + ((category.tag != null && !category.tag.isEmpty()) ? category.tag.substring(0, 1).toUpperCase() + category.tag.substring(1).toLowerCase() : Integer.toString(category.id)));

                    categoriesAdapter.selectCategoryAt(position);

                    // A page selected before it is built leaves null here, so scrolling is skipped;
                    // instantiateItem sets the list once the page exists.
                    if (currentList == null)
                        return;

                    // hide is true only for a move to a lower position in list mode. For example,
                    // going from page 3 to page 2 with gridMode off calls scrollToEdge(true).
                    // lastPosition is updated only when the list exists.
                    boolean hide = false;
                    if (position < lastPosition && !gridMode)
                    {
                        hide = true;
                    }
                    currentList.scrollToEdge(hide);
                    lastPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    // do nothing
                }
            });

            recyclerView.setAdapter(categoriesAdapter);

            // start near the middle of the looped category list
            if (CategoriesResponse.getInstance().getDisplayedItems().size() != 0)
                recyclerView.scrollToPosition(Integer.MAX_VALUE / 2 -
                        ((Integer.MAX_VALUE / 2) % CategoriesResponse.getInstance().getDisplayedItems().size()) + selectedCategoryId);

            // Only positive ids are clicked here. The -4 default and the -5 editor entry are
            // skipped, and the -5 entry is scrolled to after its insert.
            if (selectedCategoryId > 0)
            {
                categoriesAdapter.onCategoryClicked(CategoryObject.findById(selectedCategoryId));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("Error", (e.getMessage() == null) ? "no message" : e.getMessage());
        }
    }

    @Override
    public boolean handleBackPress()
    {
        // Back is consumed only while the panel is VISIBLE, which updateDescription sets when its
        // fade ends. Otherwise the activity handles it.
        if (dialogLayout != null && dialogLayout.getVisibility() == View.VISIBLE)
        {
            onCancelClick();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The audiobook menu skips the grid lookup, so gridMenuItem stays unset for that content
        // type.
        if (contentTypeId == MagazineObject.CONTENT_TYPE_AUDIOBOOK)
        {
            inflater.inflate(R.menu.audiobooks_fragment, menu);
        }
        else
        {
            inflater.inflate(R.menu.issues_fragment, menu);
            gridMenuItem = menu.findItem(R.id.grid_mode);
            updateGridIcon(gridMenuItem);
        }

        // Every inflated icon is mutated and tinted the same way as in updateGridIcon.
        for (int i = 0; i < menu.size(); i++)
        {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null)
            {
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.icon_main_color), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Adds one menu item per category with the category id as its item id, which
        // onOptionsItemSelected uses to route the selection.
        if (categoriesAdapter != null && categoriesAdapter.getCategories() != null)
        {
            for (final CategoryObject categoryObject : categoriesAdapter.getCategories())
            {
                menu.add(Menu.NONE, categoryObject.id, Menu.NONE, categoryObject.name);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }
}
