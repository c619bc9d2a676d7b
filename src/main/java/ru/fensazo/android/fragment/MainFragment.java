/*
 * Runs the home screen: it fills several article and issue sections plus two promo blocks,
 * supports pull-to-refresh, and has a toolbar whose home button toggles the drawer. loadSections
 * finds each section layout in the given view and starts its load with onSectionLoaded as the
 * completion. It also requests the top and middle promos. Every completion calls partLoaded on the
 * shared loadHandler, which reset clears at the start of each load. onViewCreated sets up the
 * action bar, the refresh listener and the first load. It also shows an alert when its arguments
 * come from a push whose type contains "popup".
 */
package ru.fensazo.android.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.analytics.LoadHandler;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.object.ApiPromoResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.dialog.FensazoSearchDialog;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.view.ArticlesPagerLayout;
import ru.fensazo.android.view.IssuesListLayout;
import ru.fensazo.android.view.PromoView;

public final class MainFragment extends BaseFragment {
    @BindView(R.id.swipe_refresh)
    public SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    public static String expiredMsgKey="expired_msg_show";

    /**
     * Built with this fragment, the number 6 and the analytics sendLoadEvent method; it is fed by
     * the articles, most-read, recommended, newest and subscription sections, the free section
     * when shown, and each successful promo.
     */
    public final LoadHandler loadHandler= new LoadHandler(this,6, getAnalyticsStrategy()::sendLoadEvent);


    /**
     * Static accessor used by the promo callbacks to reach the handler of the fragment they belong
     * to.
     */
    public static LoadHandler getLoadHandler(final MainFragment fragment){
        return fragment.loadHandler;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search dialog handles the item first; the home item toggles the drawer but still
        // falls through to super, whose result is returned.
        if(FensazoSearchDialog.handleMenuItem(this, item)) return true;
        if (item.getItemId() == android.R.id.home) ((MainActivity) getActivity()).toggleDrawer();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every section and promo completion calls start on the shared handler; the isEmpty flag is
     * not used.
     */
    public void onSectionLoaded(final boolean isEmpty){
        loadHandler.partLoaded();
    }

    @Override
    public void onRefresh() {
        // Reloads with isReloading true; if the view is already gone, loadSections returns without
        // doing anything.
        loadSections(getView(), true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty-state message is shown when there is no network at creation; loadSections
        // hides it again once the network is available.
        view.findViewById(R.id.empty_message_layout).setVisibility(((Connectivity.isNetworkAvailable())? View.GONE: View.VISIBLE));
        BaseFensazoApp.getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_mainscreen);
        // Stores tutorialShown as true every time this view is created.
        SharedPreferencesAPI.putBoolean("tutorialShown", true);
        getBaseActivity().setSupportActionBar(toolbar);
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        // These calls turn on the home button and set the tinted burger icon used to toggle the
        // drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The burger icon is tinted white_text with SRC_ATOP before it becomes the home indicator.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_burger);
        drawable.setColorFilter(getResources().getColor(R.color.white_text), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(drawable);
        getBaseActivity().setToolbarTitle("");
        // A swipe reloads only when the network is available; otherwise it shows the no-connection
        // message and loads nothing.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if(Connectivity.isNetworkAvailable()) {
                loadSections(getView(), true);
            }
            else {
                IssueFragment.showNoConnection(this);
            }
        });

        // The first load passes false, so the issue layouts are not marked complete before
        // loading.
        loadSections(view, false);

        // Only arguments that carry "fromPush" are checked, and only a type containing "popup"
        // shows the title and body in an alert.
        if(getArguments()!=null && getArguments().containsKey("fromPush")){
            String type=getArguments().getString("fromPush");
            String title=getArguments().getString("title");
            String body=getArguments().getString("body");
            if(type!=null && type.contains("popup")){
                AndroidUtils.showAlertDialog(getContext(), title, body);
            }
        }

        SharedPreferencesAPI.getBoolean(expiredMsgKey);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any exception while inflating or tinting is logged and swallowed, so a failure can leave
        // the menu partly built instead of crashing the screen.
        try {

            inflater.inflate(R.menu.main_fragment, menu);

            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate gives this icon its own drawable state, so the color filter does not
                    // tint other uses of the same resource.
                    drawable.mutate();
                    drawable.setColorFilter(getResources().getColor(R.color.icon_main_color), PorterDuff.Mode.SRC_ATOP);
                }
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
        catch (Exception ex){
            ex.printStackTrace();
            Log.d("Error", ex.getMessage() == null ? "no message" : ex.getMessage());

        }

    }

    public final void loadSections(View view, boolean isReloading) {
        // onRefresh and the swipe listener pass getView(), which is null once the view is
        // destroyed.
        if (view == null) {
            return;
        }

        if(Connectivity.isNetworkAvailable() && (view.findViewById(R.id.empty_message_layout) !=null))  view.findViewById(R.id.empty_message_layout).setVisibility(View.GONE);

        // Reset happens before any section starts, so completions counted in an earlier round are
        // not mixed with this one.
        loadHandler.reset();

        ArticlesPagerLayout articlesLayout = (ArticlesPagerLayout) ButterKnife.findById(view, R.id.articles_layout);
        articlesLayout.loadArticles(this::onSectionLoaded);
        articlesLayout.setOnTitleClickListener(v ->AndroidUtils.showFragment(getActivity(), new ArticlesFragment()));

        IssuesListLayout recommendedIssuesLayout = (IssuesListLayout) ButterKnife.findById(view, R.id.recommended_issues_layout);
        IssuesListLayout freeIssuesLayout = (IssuesListLayout) ButterKnife.findById(view, R.id.free_issues_layout);
        IssuesListLayout popularIssuesLayout = (IssuesListLayout) ButterKnife.findById(view, R.id.most_read_issues_layout);
        IssuesListLayout newestIssuesLayout = (IssuesListLayout) ButterKnife.findById(view, R.id.most_new_issues_layout);
        IssuesListLayout editorSelectionIssuesLayout = (IssuesListLayout) ButterKnife.findById(view, R.id.editor_selection_issues_layout);

        // Only on reloads are the five issue layouts marked complete before their loads start
        // again.
        if(isReloading ){
            recommendedIssuesLayout.markLoadComplete();
            freeIssuesLayout.markLoadComplete();
            popularIssuesLayout.markLoadComplete();
            newestIssuesLayout.markLoadComplete();
            editorSelectionIssuesLayout.markLoadComplete();
        }

        popularIssuesLayout.loadMostRead(this::onSectionLoaded);
        // Title taps open IssuesFragment with a negative "category" code per section: -1 most
        // read, -3 recommended, -2 free, -4 newest, -5 subscriptions.
        popularIssuesLayout.setOnTitleClickListener(v ->AndroidUtils.showFragmentWithIntArgument(getActivity(), new IssuesFragment(), "category", -1));

        recommendedIssuesLayout.loadRecommended(this::onSectionLoaded, null,  true, false);
        recommendedIssuesLayout.setOnTitleClickListener(v ->AndroidUtils.showFragmentWithIntArgument(getActivity(), new IssuesFragment(), "category", -3));

        // The free section is hidden, and adds no completion, only when skipAuth is false and the
        // subscription is active.
        if (!FensazoProfileObject.skipAuth && SubscriptionInfoResponse.isSubscriptionActive()) {
            freeIssuesLayout.setVisibility(View.GONE);
        } else {
            freeIssuesLayout.setVisibility(View.VISIBLE);
            freeIssuesLayout.loadFreeIssues(this::onSectionLoaded);
            freeIssuesLayout.setOnTitleClickListener(v ->AndroidUtils.showFragmentWithIntArgument(getActivity(), new IssuesFragment(), "category", -2));
        }

        newestIssuesLayout.loadMostNewSorted(this::onSectionLoaded, true);
        newestIssuesLayout.setOnTitleClickListener(v ->AndroidUtils.showFragmentWithIntArgument(getActivity(), new IssuesFragment(), "category", -4));


       editorSelectionIssuesLayout.loadSubscriptions(this::onSectionLoaded, true);
       editorSelectionIssuesLayout.setOnTitleClickListener(v ->AndroidUtils.showFragmentWithIntArgument(getActivity(), new IssuesFragment(), "category", -5));


       ((PromoView) view.findViewById(R.id.promo1_layout)).setProgress(true);
       ((PromoView) view.findViewById(R.id.promo2_layout)).setProgress(true);

       // Top promo: on success the block is shown and counts as a loaded part, and on error it is
       // hidden and no part is counted before the base error handling runs.
       executeCall(FensazoApi.getApiInterface().getPromos(Locale.getDefault().getLanguage().substring(0, 2), "app_top", null, FensazoTokenObject.getCurToken()), new FragmentResponseCallback<ApiPromoResponse>(this) {
            @Override
            public void onSuccess(ApiPromoResponse response) {
                view.findViewById(R.id.promo1_layout).setVisibility(View.VISIBLE);
                ((PromoView) view.findViewById(R.id.promo1_layout)).setPromos(response.items);
                getLoadHandler(MainFragment.this).partLoaded();
            }

           @Override
           public void onError(int errNo, String message) {
               view.findViewById(R.id.promo1_layout).setVisibility(View.GONE);
               super.onError(errNo, message);
           }
       });

        // Middle promo, handled the same way as the top promo but with the second block.
        executeCall(FensazoApi.getApiInterface().getPromos(Locale.getDefault().getLanguage().substring(0, 2), "app_middle", null, FensazoTokenObject.getCurToken()), new FragmentResponseCallback<ApiPromoResponse>(this) {
            @Override
            public void onSuccess(ApiPromoResponse response) {
                view.findViewById(R.id.promo2_layout).setVisibility(View.VISIBLE);
                ((PromoView) view.findViewById(R.id.promo2_layout)).setPromos(response.items);
                getLoadHandler(MainFragment.this).partLoaded();
            }

           @Override
           public void onError(int errNo, String message) {
                  view.findViewById(R.id.promo2_layout).setVisibility(View.GONE);
               super.onError(errNo, message);
           }
       });

        // The refresh spinner stops as soon as the requests are started, not when they finish.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_main;
    }
}
