/*
 * Serves as the main screen. It hosts a navigation drawer whose items open content fragments,
 * picks the first fragment from the launch extras (push data or an offline flag), and links Google
 * Play purchases to the server's subscription records. Drawer clicks go through itemClickListener
 * to onMenuItemSelected. onPurchasesUpdated stores the purchase list, which the BillingProvider
 * queries read, and then sends each auto-renewing purchase for verification, or asks the server
 * for a check when there are no purchases. The static helpers let any BaseActivity open issue
 * lists, issues and articles. A receiver for "Cancel" and "Reload" broadcasts is registered in
 * onCreate and unregistered in onDestroy.
 */
package ru.fensazo.android.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.vorlonsoft.android.rate.AppRate;
import com.vorlonsoft.android.rate.StoreType;
import com.vorlonsoft.android.rate.Time;

import java.util.List;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.fragment.ArticlesFragment;
import ru.fensazo.android.fragment.BrowserFragment;
import ru.fensazo.android.fragment.HelpFragment;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.fragment.IssuesFragment;
import ru.fensazo.android.fragment.LoginFragment;
import ru.fensazo.android.fragment.MainFragment;
import ru.fensazo.android.fragment.MyShelfFragment;
import ru.fensazo.android.iab.billing.BillingManager;
import ru.fensazo.android.iab.billing.BillingProvider;
import ru.fensazo.android.iab.skulist.SubscriptionFragment;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.Debug;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.android.view.CustomClickableTextView;
import ru.fensazo.android.view.SubscribeButtonLayout;

import unnamed.DistributionIssuesCallback;
import unnamed.IssueListByIdCallback;
import unnamed.ProfileCallback;
import unnamed.OptionsCallback;
import unnamed.ActionReceiver;
import unnamed.PurchaseVerifyCallback;
import unnamed.GooglePurchaseCallback;
import unnamed.SubscriptionCallback;

public class MainActivity extends BaseActivity implements SubscriptionFragment.OnFragmentInteractionListener, BillingManager.BillingUpdatesListener, BillingProvider {

    /**
     * Created as the last step of onCreate. This activity acts as both its host and its update
     * listener.
     */
    public BillingManager billingManager;
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public LinearLayout drawerList;
    /**
     * Incremented by the listener added in onCreate on every back-stack change. Nothing in this
     * class resets it.
     */
    public int backStackChangeCount = 0;
    public BroadcastReceiver receiver;
    /**
     * The latest list from onPurchasesUpdated, and null before the first update.
     * hasMonthlySubscription, hasYearlySubscription, hasFreeTrialSubscription and
     * isPremiumDisabled read it, and it is handed to a newly created SubscriptionFragment.
     */
    public List<Purchase> purchases;

    /**
     * Read by the main_screen_item case so that MainFragment is not rebuilt while it is already
     * current.
     */
    public Fragment currentFragment;
    /**
     * Attached to every drawer child by hideUnavailableMenuItems. Without a network connection,
     * only the logout, my shelf and user name items go through; every other item shows the
     * no-connection dialog.
     */
    public View.OnClickListener itemClickListener = view -> {

        if (Connectivity.isNetworkAvailable() ||
                view.getId() == R.id.logout_image ||
                view.getId() == R.id.my_shelf_item ||
                view.getId() == R.id.user_name_text_view
                ) {
            onMenuItemSelected(view.getId());
        } else {
            IssueFragment.showNoConnectionDialog(MainActivity.this);
        }
    };
    /**
     * Created on the first showSubscriptionDialog call and reused after that. isSubscriptionShown
     * and onPurchasesUpdated also check it.
     */
    public SubscriptionFragment subscriptionFragment;

    /**
     * Maps the drawer item to a contentTypeId argument: journals 1, books 2, newspapers 3,
     * audiobooks 4, radios 5. Any other id leaves contentTypeId unset. The fragment is tagged with
     * the menu id as a string, so for example books_item is shown under the tag
     * String.valueOf(R.id.books_item).
     */
    public static void openIssuesFragment(final int menuId, final int categoryId, final BaseActivity activity) {
        final Fragment fragment = new IssuesFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("category", categoryId);
        switch (menuId) {
            case R.id.journals_item:
                bundle.putInt("contentTypeId", 1);
                break;
            case R.id.books_item:
                bundle.putInt("contentTypeId", 2);
                break;
            case R.id.audiobooks_item:
                bundle.putInt("contentTypeId", 4);
                break;
            case R.id.newspapers_item:
                bundle.putInt("contentTypeId", 3);
                break;
            case R.id.radios_item:
                bundle.putInt("contentTypeId", 5);
                break;
        }

        fragment.setArguments(bundle);
        AndroidUtils.showTaggedFragment(activity, fragment, String.valueOf(menuId));
    }

    public static void openJournals(final int categoryId, final BaseActivity activity) {
        openIssuesFragment(R.id.journals_item, categoryId, activity);
    }

    /**
     * Here id is the article id and issueId the issue that contains it. DistributionIssuesCallback
     * receives the article id.
     */
    public static void openIssueOrArticle(final int id, final int issueId,
                                          final BaseActivity activity) {
        if (Connectivity.isNetworkAvailable()) {
            // The article's issue is loaded by its id and opened at the article, for every model.
            FensazoApi.getApiInterface()
                    .getIssue(issueId, FensazoTokenObject.getCurToken(), 1, 1)
                    .enqueue(new DistributionIssuesCallback(activity, id));
        } else {
            IssueFragment.showNoConnectionDialog(activity);
        }
    }

    /**
     * Choosing yes starts LoginActivity, and choosing no only closes the dialog.
     */
    public static void showLoginDialog(final Context context) {
        new AlertDialog.Builder(context, R.style.LightAlertDialogStyle)
                .setMessage(R.string.login_dialog_text)
                .setNegativeButton(R.string.no, (dialog, which) -> {
                })
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }).show();
    }

    /**
     * The progress dialog is shown before the request is queued. When offline, only the
     * no-connection dialog appears and no request is made.
     */
    public static void loadIssues(final int id, final BaseActivity activity) {
        if (Connectivity.isNetworkAvailable()) {
            activity.showProgress();
            FensazoApi.getApiInterface()
                    .getIssue(id, FensazoTokenObject.getCurToken(), 1, 1)
                    .enqueue(new IssueListByIdCallback(activity));
        } else {
            IssueFragment.showNoConnectionDialog(activity);
        }
    }

    /**
     * Drops the first ApiSettings.baseUrl.length() characters, appends the rest to
     * ApiSettings.sessionId, and keeps the last max(rest, sessionId) characters. For example, with
     * a 3-character base URL, "12345678" leaves "45678"; with a 10-character sessionId the
     * 15-character join is cut from index 5, which keeps its last 10 characters. A username
     * shorter than baseUrl makes substring throw.
     */
    public String maskUsername(final String username) {
        final String masked =
                username.substring(ApiSettings.baseUrl.length());
        return (ApiSettings.sessionId + masked).substring(Math.min(masked.length(), ApiSettings.sessionId.length()));
    }

    /**
     * resId is not used; every open drawer is closed.
     */
    public void closeDrawer(final int resId) {
        drawerLayout.closeDrawers();
    }

    public void setupDrawer() {
    }

    /**
     * Turns the drawer's login/logout entry into a logout entry and shows the user name, options
     * and subscribe items. The icon is the drawable wrapped by the ScaleDrawable, given
     * density-scaled 20 by 20 bounds and tinted with icon_tint. The entry's top, right and bottom
     * compound drawables are kept.
     */
    public void showLogoutMenu() {
        final CustomClickableTextView logoutButton =
                findViewById(R.id.logout_image);
        Drawable[] drawables = logoutButton.getCompoundDrawables();
        Drawable drawable = this.getResources().getDrawable(R.drawable.logout_menu_item);
        final ScaleDrawable scaleDrawable =
                new ScaleDrawable(drawable, Gravity.NO_GRAVITY,
                        AndroidUtils.scaleToDensity(20), AndroidUtils.scaleToDensity(20));
        Drawable draw = scaleDrawable.getDrawable();
        draw.setBounds(0, 0, AndroidUtils.scaleToDensity(20),
                AndroidUtils.scaleToDensity(20));
        draw.setColorFilter(this.getResources().getColor(R.color.icon_tint),
                PorterDuff.Mode.SRC_ATOP);
        logoutButton.setText(R.string.logout_menu_text);
        logoutButton.setCompoundDrawables(draw, drawables[1], drawables[2], drawables[3]);


        TextView userNameTextView = findViewById(R.id.user_name_text_view);
        String username = FensazoTokenObject.getCurUsername();
        // Usernames made only of digits are shown through maskUsername instead of as they are.
        if(username != null && username.matches("\\d+")){
            username = maskUsername(username);
        }
        if(userNameTextView != null && username != null) {
            userNameTextView.setText(username);
        }


        CustomClickableTextView optionsItemView = findViewById(R.id.options_item);
        optionsItemView.setVisibility(View.VISIBLE);
        optionsItemView.setClickable(true);
        CustomClickableTextView subscribeItemView = findViewById(R.id.subscribe_item);
        subscribeItemView.setVisibility(View.VISIBLE);
    }

    /**
     * The skipAuth variant of the drawer: the entry becomes a login entry with the same 20 by 20
     * tinted icon, and the user name, my shelf, options and subscribe items are hidden and made
     * unclickable.
     */
    public void showLoginMenu() {
        final CustomClickableTextView logoutButton = findViewById(R.id.logout_image);
        Drawable[] drawables = logoutButton.getCompoundDrawables();
        Drawable drawable = this.getResources().getDrawable(R.drawable.login_menu_item);
        final ScaleDrawable scaleDrawable =
                new ScaleDrawable(drawable, Gravity.NO_GRAVITY,
                        AndroidUtils.scaleToDensity(20), AndroidUtils.scaleToDensity(20));
        Drawable draw = scaleDrawable.getDrawable();
        draw.setBounds(0, 0, AndroidUtils.scaleToDensity(20),
                AndroidUtils.scaleToDensity(20));
        draw.setColorFilter(this.getResources().getColor(R.color.icon_tint),
                PorterDuff.Mode.SRC_ATOP);
        logoutButton.setText(R.string.login_menu_text);
        logoutButton.setCompoundDrawables(draw, drawables[1], drawables[2], drawables[3]);

        TextView userNameTextView = findViewById(R.id.user_name_text_view);
        userNameTextView.setVisibility(View.GONE);
        userNameTextView.setClickable(false);
        TextView myShelfItemTextView = findViewById(R.id.my_shelf_item);
        myShelfItemTextView.setVisibility(View.GONE);
        myShelfItemTextView.setClickable(false);
        CustomClickableTextView optionsItemView = findViewById(R.id.options_item);
        optionsItemView.setVisibility(View.GONE);
        optionsItemView.setClickable(false);

        CustomClickableTextView subscribeItemView = findViewById(R.id.subscribe_item);
        subscribeItemView.setVisibility(View.GONE);
    }



    /**
     * The drawer is closed before the action runs.
     */
    public void onMenuItemSelected(final int resId) {
        closeDrawer(resId);
        switch (resId) {
            case R.id.my_shelf_item:
                AndroidUtils.showFragment(this, new MyShelfFragment());
                break;
            case R.id.journals_item:
            case R.id.books_item:
            case R.id.audiobooks_item:
            case R.id.newspapers_item:
            case R.id.radios_item:
                // A category stored under "issues.selectedCategoryId" always wins. Only the
                // default differs: -4 for a signed-in user with an active subscription, -2
                // otherwise. So a stored 7 opens category 7 in both cases.
                if((!FensazoProfileObject.skipAuth) && SubscriptionInfoResponse.isSubscriptionActive()) {
                    openCategory(resId, SharedPreferencesAPI.getInt("issues.selectedCategoryId", -4));
                } else {
                    openCategory(resId, SharedPreferencesAPI.getInt("issues.selectedCategoryId", -2));
                }
                break;
            case R.id.main_screen_item:
                if (!(currentFragment instanceof MainFragment)) {
                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back
                    // stack before a fresh MainFragment is shown.
                    getSupportFragmentManager()
                            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    AndroidUtils.showFragment(this, new MainFragment());
                }
                break;
            case R.id.articles_item:
                Debug.logInfo("Click on menu item articles_item");
                AndroidUtils.showFragment(this, ArticlesFragment.getInstance());
                break;
            case R.id.faq_item:
                // The FAQ page URL ends with the country code saved under
                // LoginFragment.selectedCountryNameCodeKey.
                final Fragment browserFragment = new BrowserFragment();
                ((BrowserFragment) browserFragment)
                        .setTitleAndUrl
                                (getString(R.string.faq), "http://help.example/faq_mobile.php?countryCode="
                                        +
                                        SharedPreferencesAPI.getString(
                                                LoginFragment.selectedCountryNameCodeKey)
                                );
                AndroidUtils.showFragment(this, browserFragment);
                break;
            case R.id.help_item:
                AndroidUtils.showFragment(this, new HelpFragment());
                break;
            case R.id.logout_image:
                // For a skipAuth session this entry acts as login. Otherwise the user must confirm
                // before logout() runs.
                if (FensazoProfileObject.skipAuth) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    final AlertDialog.Builder
                            builder =
                            new AlertDialog.Builder(this)
                                    .setMessage(R.string.confirm_exit)
                                    .setPositiveButton(R.string.yes, (dialog, which) -> logout())
                                    .setNegativeButton(R.string.no, null);
                    builder.show();
                }
                break;
            case R.id.user_name_text_view:
                // The user name item shows progress while the profile loads, and the options item
                // below sends the same request without progress.
                showProgress();
                FensazoApi.getApiInterface()
                        .getUserInfo(FensazoTokenObject.getCurToken())
                        .enqueue(new ProfileCallback(this));
                break;
            case R.id.options_item: {
                FensazoApi.getApiInterface()
                        .getUserInfo(FensazoTokenObject.getCurToken())
                        .enqueue(new OptionsCallback(this));
            }
            break;
            case R.id.subscribe_item: {
                showSubscriptionDialog();
            }
            default:
        }
    }

    public void openCategory(final int menuId, int categoryId) {
        openIssuesFragment(menuId, categoryId, this);
    }

    public void openIssue(final int id) {
        loadIssues(id, this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle also receives configuration changes, so it can update its state.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Configure the rate-the-app prompt
        AppRate.with(this)
                .setStoreType(StoreType.GOOGLEPLAY)
                .setTimeToWait(Time.DAY, (short) 1)
                .setLaunchTimes((byte) 5)
                .setRemindTimeToWait(Time.DAY, (short) 1)
                .setRemindLaunchesNumber((byte) 3)
                .setSelectedAppLaunches((byte) 1)
                .setShowLaterButton(true)
                .set365DayPeriodMaxNumberDialogLaunchTimes((short) 3)
                .setVersionCodeCheck(true)
                .setVersionNameCheck(true)
                .setDebug(false)
                .setOnClickButtonListener(which -> Log.d(getLocalClassName(), Byte.toString(which)))
                .monitor();

        // When the library reports the Google Play store type, the prompt is shown only if Google
        // Play services are present; otherwise it is always shown.
        if (AppRate.with(this).getStoreType() == StoreType.GOOGLEPLAY) {
            // Any result other than SERVICE_MISSING, such as disabled or outdated services, still
            // allows the prompt.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) !=
                    ConnectionResult.SERVICE_MISSING) {
                AppRate.showRateDialogIfMeetsConditions(this);
            }
        } else {
            AppRate.showRateDialogIfMeetsConditions(this);
        }
        // Both flags are set to true on every creation of this activity, before super.onCreate.
        SharedPreferencesAPI.putBoolean("tutorialShown", true);
        SharedPreferencesAPI.putBoolean("FIRST_ENTER", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        // setupDrawer runs before drawerList is looked up, so it cannot use that field.
        setupDrawer();
        drawerList = findViewById(R.id.drawer_list);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        drawerToggle =
                new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string
                        .drawer_close);
        // The drawer indicator is disabled, but the toggle is still a drawer listener, and
        // onPostCreate syncs it. toggleDrawer opens and closes the drawer from code.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(drawerToggle);
        // The menu variant follows FensazoProfileObject.skipAuth: logout for signed-in users,
        // login for skipped authentication.
        if ((!FensazoProfileObject.skipAuth)) {
            showLogoutMenu();
        } else {
            showLoginMenu();
        }

        // Only on first creation; after a recreation the fragment manager restores the shown
        // fragments.
        if (savedInstanceState == null) {

            // The extra defaults to true. When it is false, MyShelfFragment opens at page 3
            // instead of the main screen.
            if (getIntent().getBooleanExtra("withInternet", true)) {

                if (getIntent().getExtras()!= null && getIntent().getExtras().containsKey("fromPush")) {

                    String fromPush = getIntent().getExtras().getString("fromPush");
                    String pushId = getIntent().getExtras().getString("pushId");
                    String pushIssueId = getIntent().getExtras().getString("pushIssueId");
                    String pushArticleId = getIntent().getExtras().getString("pushArticleId");
                    String url = getIntent().getExtras().getString("url");
                    String title = getIntent().getExtras().getString("title");
                    String body = getIntent().getExtras().getString("body");

                    // fromPush is matched with contains, so the values that PreloadActivity copies
                    // from "type", such as "kzissue", "kzarticle" and "kzurl", reach the issue,
                    // article and url branches. The issue check runs first.
                    if(fromPush != null && fromPush.contains("issue")) {

                        // MainFragment is shown first, so the issue opens on top of it.
                        AndroidUtils.showFragment(this, new MainFragment());
                        // A push whose ids are missing or not numbers opens the main screen only.
                        try {
                            openIssue(Integer.parseInt(pushIssueId));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    } else if(fromPush != null && fromPush.contains("article")) {
                        AndroidUtils.showFragment(this, new MainFragment());
                        try {
                            openIssueOrArticle(Integer.parseInt(pushArticleId), Integer.parseInt(pushIssueId), this);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }  else if(fromPush != null && fromPush.contains("url")) {
                        AndroidUtils.showFragment(this, new MainFragment());
                        // Opens the pushed url in an external browsable activity; clearing the
                        // component and selector keeps resolution to the data and category only.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            Toast.makeText(this, R.string.browser_not_found, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }else {
                        // For any other push kind, MainFragment receives all the intent extras as
                        // its arguments.
                        Fragment fragment = new MainFragment();
                        fragment.setArguments(getIntent().getExtras());
                        AndroidUtils.showFragment(this, fragment);
                    }
                }else {
                    AndroidUtils.showFragment(this, new MainFragment());
                }
            } else {
                final MyShelfFragment myShelfFragment = new MyShelfFragment();
                myShelfFragment.setCurrentPage(3);
                AndroidUtils.showFragment(this, myShelfFragment);
            }
        }
        // Runs on every creation, including recreation, so the drawer click listeners are always
        // attached.
        hideUnavailableMenuItems();

        registerActionReceiver();

        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> backStackChangeCount++
        );
        // Created last, after the views and the receiver exist.
        billingManager = new BillingManager(this, this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, while the activity context is still valid.
        unregisterActionReceiver();
        super.onDestroy();
    }

    /**
     * The field keeps the instance so that unregisterActionReceiver can pass the same object back.
     */
    public final void registerActionReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Cancel");
        intentFilter.addAction("Reload");
        receiver = new ActionReceiver(this);
        registerReceiver(receiver, intentFilter);
    }
    public final void unregisterActionReceiver() {
        if(receiver != null) {
            unregisterReceiver(receiver);
            // Clearing the field makes a second unregister call do nothing.
            receiver = null;
        }
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle with the drawer's restored open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (BaseFensazoApp.subscriptionRefreshNeeded) {
            // The flag is cleared before the dialog opens, so each time the flag is set the dialog
            // is shown only once.
            BaseFensazoApp.subscriptionRefreshNeeded = false;
            SubscribeButtonLayout.showPremiumDialog(this);
        }
        // Purchases are queried again on each resume, but only while the billing manager reports
        // connection state 0.
        if (billingManager != null
                && billingManager.getConnectionState() == 0) {
            billingManager.queryPurchases();
        }
    }

    /**
     * Attaches itemClickListener to each direct child of drawerList, then hides each category item
     * whose content type is missing from CategoriesResponse. The types match those in
     * openIssuesFragment: journals 1, audiobooks 4, books 2, newspapers 3, radios 5. If there is
     * no CategoriesResponse instance, every item stays visible.
     */
    public void hideUnavailableMenuItems() {


        for (int i = 0; i < drawerList.getChildCount(); i++) {
            final View childView = drawerList.getChildAt(i);
            childView.setOnClickListener(itemClickListener);

        }

        if (CategoriesResponse.getInstance() != null) {
            if (!CategoriesResponse.getInstance().hasType(1)) {
                final View journalView = findViewById(R.id.journals_item);
                if (journalView != null) {
                    journalView.setVisibility(View.GONE);
                }
            }
            if (!CategoriesResponse.getInstance().hasType(4)) {
                final View audiobookView = findViewById(R.id.audiobooks_item);
                if (audiobookView != null) {
                    audiobookView.setVisibility(View.GONE);
                }
            }

            if (!CategoriesResponse.getInstance().hasType(2)) {
                final View bookView = findViewById(R.id.books_item);
                if (bookView != null) {
                    bookView.setVisibility(View.GONE);
                }
            }
            if (!CategoriesResponse.getInstance().hasType(3)) {
                final View newspaperView = findViewById(R.id.newspapers_item);
                if (newspaperView != null) {
                    newspaperView.setVisibility(View.GONE);
                }
            }
            if (!CategoriesResponse.getInstance().hasType(5)) {
                final View radioView = findViewById(R.id.radios_item);
                if (radioView != null) {
                    radioView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The same showProgress flag is passed to SubscriptionCallback, which receives it together
     * with the user-info response.
     */
    public void loadSubscriptionStatus(boolean showProgress) {
        if (showProgress) {
            showProgress();
        }

        FensazoApi.getApiInterface()
                .getUserInfo(FensazoTokenObject.getCurToken())
                .enqueue(new SubscriptionCallback(this, showProgress));
    }

    public void showSubscriptionDialog() {

        // setPurchases is called only when the fragment is first created, so it gets the purchase
        // list current at that moment.
        if (subscriptionFragment == null) {
            subscriptionFragment = new SubscriptionFragment();
            subscriptionFragment.setPurchases(this.purchases);
        }
        if (!isSubscriptionShown()) {
            subscriptionFragment.show(getSupportFragmentManager(), "dialog");
            // The billing provider is attached only after the dialog is shown, and only when the
            // connection state is above -1.
            if (billingManager != null && billingManager.getConnectionState() > -1) {
                subscriptionFragment.setBillingProvider(this);
            }
        }
    }

    /**
     * Opens the left drawer when it is closed and closes it when it is open.
     */
    public void toggleDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    public boolean hasPurchases() {
        return false;
    }

    @Override
    public boolean isPremiumDisabled() {
        // True as soon as any purchase is in the list, whatever its SKU.
        return purchases != null && purchases.size() > 0;
    }

    @Override
    public boolean hasMonthlySubscription() {
        // Returns on the first exact SKU match. A null or empty list gives false, as in the yearly
        // and free-trial checks below.
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (p.getSku().equals("subscription_monthly")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasYearlySubscription() {
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (p.getSku().equals("subscription_yearly")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasFreeTrialSubscription() {
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (p.getSku().equals("subscription_monthly_free_3_days")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public BillingManager getBillingManager() {
        return this.billingManager;
    }
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {

        // The list is stored before anything else, so the BillingProvider queries reflect it even
        // while the requests are still pending.
        this.purchases = purchases;

        if(purchases != null && purchases.size() > 0) {

            for (Purchase purchase : purchases) {

                // Only auto-renewing purchases are sent, one request each. For example, two
                // purchases of which one auto-renews produce a single request. The purchase's
                // original JSON is sent Base64-encoded with the DEFAULT flag, so long payloads
                // contain line breaks.
                if(purchase.isAutoRenewing()) {

                    boolean dialogShowing = isSubscriptionShown();
                    // When the subscription dialog is open, its arguments are ensured before the
                    // callback runs, and the callback is told whether the dialog is showing.
                    if (dialogShowing) {
                        subscriptionFragment.ensureArguments();
                    }
                    FensazoApi.getApiInterface().subscribeByGooglePlay(
                            FensazoTokenObject.getCurToken(),
                            purchase.getSku(),
                            new String(Base64.encode(purchase.getOriginalJson().getBytes(), Base64.DEFAULT))
                    ).enqueue(new PurchaseVerifyCallback(this, dialogShowing));
                }
            }
        } else {
            // With no purchases, the server is asked to check the "google" subscription for the
            // current token instead.
            boolean dialogShowing = isSubscriptionShown();
            if (dialogShowing) {
                subscriptionFragment.ensureArguments();
            }
            FensazoApi.getApiInterface().checkSubscription(
                    FensazoTokenObject.getCurToken(),
                    "google"
            ).enqueue(new GooglePurchaseCallback(this, dialogShowing));
        }
    }

    public boolean isSubscriptionShown() {
        // False both before the fragment exists and while it is created but not visible.
        return subscriptionFragment != null && subscriptionFragment.isVisible();
    }

    public void logout() {
        AndroidUtils.logout(this);
    }

    @Override public void onPurchaseFlowDone() {
    }
}
