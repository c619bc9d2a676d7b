/*
 * Runs MainActivity through MainActivityTestSupport, signed in against BackendServer. setUp signs
 * in and clears the billing purchases, and each test then starts the activity itself. The tests
 * cover the drawer's screens and logout, profile switches saved on leaving, choosing interests on
 * phones and tablets, subscription prices, and a purchase the server must confirm. After each
 * action the test checks both the screen and the server's state, reading the server back through
 * FensazoApi with the current token.
 */
package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import ru.fensazo.android.activity.LoginActivity;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.fragment.ArticlesFragment;
import ru.fensazo.android.fragment.BrowserFragment;
import ru.fensazo.android.fragment.CategoriesFragment;
import ru.fensazo.android.fragment.HelpFragment;
import ru.fensazo.android.fragment.IssuesFragment;
import ru.fensazo.android.fragment.MainFragment;
import ru.fensazo.android.fragment.MyShelfFragment;
import ru.fensazo.android.fragment.ProfileCategoriesDialogFragment;
import ru.fensazo.android.fragment.ProfileFragment;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 7 (drawer) and issue 10 (profile, interests, subscriptions, options): MainActivity run
 * against the backend stand-in, signed in as ana@example.com (status 0, interests 2 and 3).
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends MainActivityTestSupport {
    @Before
    public void setUp() throws Exception {
        signIn("ana@example.com", "ana-pass");
        // Clears the purchases BillingClient reports, so no purchase from an earlier test is seen
        // when the activity starts.
        BillingClient.setPurchases(null);
    }

    /**
     * Opens the profile from the drawer header's user name, then waits until the interest count
     * text is filled. Later assertions then read loaded values rather than empty views.
     */
    private ProfileFragment openProfile() {
        ProfileFragment profile = open(R.id.user_name_text_view, ProfileFragment.class);
        waitFor(() -> profile.interestingCatsView.getText().length() > 0);
        return profile;
    }

    @Test
    public void drawerItemsOpenTheirScreensAndHideWhatTheCategoriesLack() throws Exception {
        // The drawer items are shown or hidden from the categories that signIn stored before the
        // activity starts.
        startMain();
        assertTrue(current() instanceof MainFragment);
        // The stand-in's categories have content types 1, 2 and 5 only.
        assertEquals(View.GONE, activity.findViewById(R.id.newspapers_item).getVisibility());
        // Audiobooks is hidden like newspapers, while radios stays visible.
        assertEquals(View.GONE, activity.findViewById(R.id.audiobooks_item).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radios_item).getVisibility());

        // Books and journals both open IssuesFragment, told apart only by the contentTypeId
        // argument: 2 for books and 1 for journals.
        assertEquals(2, open(R.id.books_item, IssuesFragment.class).getArguments().getInt("contentTypeId"));
        assertEquals(1, open(R.id.journals_item, IssuesFragment.class).getArguments().getInt("contentTypeId"));
        // open waits until each new fragment differs from the last one and has a view, so every
        // step starts from the screen before it.
        open(R.id.articles_item, ArticlesFragment.class);
        open(R.id.my_shelf_item, MyShelfFragment.class);
        open(R.id.help_item, HelpFragment.class);
        open(R.id.faq_item, BrowserFragment.class);
        open(R.id.main_screen_item, MainFragment.class);
        // After coming back to the main screen, the header still shows the signed-in account.
        assertEquals("ana@example.com", ((TextView) activity.findViewById(R.id.user_name_text_view)).getText().toString());

        // Logout first shows a confirmation dialog; pressing its positive button and idling must
        // launch LoginActivity.
        activity.findViewById(R.id.logout_image).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsStatusCountVersionAndSavesTheSwitchesOnLeaving() throws Exception {
        startMain();
        ProfileFragment profile = openProfile();
        // Account status 0 is shown with the inactive subscription string.
        assertEquals(activity.getString(R.string.inactiva_subscription), profile.subscriptionStatus.getText().toString());
        // The count 2 comes from the two interests the account holds.
        assertEquals("2", profile.interestingCatsView.getText().toString());
        // The version is shown as the version name followed by the version code in brackets.
        assertEquals("1.0 (1)", profile.versionApp.getText().toString());
        // push.get answers "not disabled" for a new device, over the stored preference (off).
        waitFor(() -> profile.pushNotifSwitch.isChecked());

        // Tapping the row toggles the push switch; idling runs that toggle before the Wi-Fi row is
        // tapped.
        activity.findViewById(R.id.profile_push_notifications).performClick();
        idle();
        activity.findViewById(R.id.profile_only_wifi).performClick();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.push_notifications_switch)).isChecked());

        // The switches are saved only when the profile is left, so going back is what sends them.
        // The server then reports disable 1, and the preference load_on_wifi_only reads true.
        activity.onBackPressed();
        waitFor(() -> current() instanceof MainFragment);
        // The push settings are read back from the server with the device id that the base class
        // stored in setUp.
        assertEquals(1, FensazoApi.getApiInterface().getPushSettings("device-1", FensazoTokenObject.getCurToken()).execute().body().disable);
        assertTrue(SharedPreferencesAPI.getBoolean("load_on_wifi_only"));
    }

    @Test
    public void interestsAreLoadedChosenAndSavedOnPhones() throws Exception {
        startMain();
        ProfileFragment profile = openProfile();
        activity.findViewById(R.id.categories_layout).performClick();
        // Waits for the categories screen to get its adapter with the account's two stored
        // interests already selected.
        waitFor(() -> current() instanceof CategoriesFragment && ((CategoriesFragment) current()).adapter != null
                && ((CategoriesFragment) current()).adapter.getSelectedIds().size() == 2);
        CategoriesFragment categories = (CategoriesFragment) current();
        RecyclerView list = categories.recyclerView;
        // Measuring and laying out with a 2000 pixel height makes the RecyclerView create holders
        // for its rows. findViewHolderForAdapterPosition returns null for any row without one.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // unselected stays -1 until the loop finds the first category that isn't selected, and the
        // loop stops at that one.
        int unselected = -1;
        for (int i = 0; i < categories.adapter.getItemCount() && unselected < 0; i++) {
            if (!categories.adapter.getCategories().get(i).selected) unselected = i;
        }
        list.findViewHolderForAdapterPosition(unselected).itemView.performClick();
        // The tick button saves the choice and returns to the same ProfileFragment instance.
        categories.tickButton.performClick();

        waitFor(() -> current() == profile);
        // The two earlier interests plus the one just picked give 3, both on screen and on the
        // server.
        assertEquals("3", profile.interestingCatsView.getText().toString());
        assertEquals(3, FensazoApi.getApiInterface().getInterestingCategories(FensazoTokenObject.getCurToken()).execute().body().getItems().size());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void interestsUseTheDialogOnTablets() throws Exception {
        startMain();
        ProfileFragment profile = openProfile();
        activity.findViewById(R.id.categories_layout).performClick();
        idle();
        ProfileCategoriesDialogFragment dialog = (ProfileCategoriesDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ProfileCategoriesDialogFragment");
        waitFor(() -> dialog.adapter != null && dialog.adapter.getSelectedIds().size() == 2);
        // Flips the first category's selection on the model directly. expected then becomes 1 if
        // that category was selected and 3 if it was not.
        dialog.adapter.getCategories().get(0).selected = !dialog.adapter.getCategories().get(0).selected;
        int expected = dialog.adapter.getSelectedIds().size();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(expected).equals(profile.interestingCatsView.getText().toString()));
        assertEquals(expected, FensazoProfileObject.getInstance().categories.size());
    }

    @Test
    public void subscriptionsArePricedAndAPurchaseCountsOnlyOnceTheServerVerifiesIt() throws Exception {
        startMain();
        // Nothing bought: the server is asked and answers not subscribed.
        waitFor(() -> SubscriptionInfoResponse.get() != null);
        assertFalse(SubscriptionInfoResponse.isSubscriptionActive());

        activity.findViewById(R.id.subscribe_item).performClick();
        // The subscription list is ready once the dialog is shown and its adapter holds 3 rows.
        waitFor(() -> activity.isSubscriptionShown() && activity.subscriptionFragment.adapter.getCount() == 3);
        ListView rows = activity.subscriptionFragment.getView().findViewById(R.id.subscriptions_list);
        assertTrue(rows.getAdapter().getItem(0).toString().contains("$2.99"));
        assertTrue(rows.getAdapter().getItem(1).toString().contains("$29.99"));
        activity.subscriptionFragment.dismiss();

        // A purchase the store holds but the server does not confirm changes nothing.
        BillingClient.setPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"subscription_monthly\",\"autoRenewing\":true,\"purchaseToken\":\"t1\"}", "sig")));
        // Pausing and resuming makes the activity check the store's purchases again. No state
        // change can be waited for, so a fixed sleep and an idle let any check finish before
        // status is asserted to still be 0.
        controller.pause().resume();
        Thread.sleep(300);
        idle();
        assertEquals(0, (int) FensazoProfileObject.getStatus());

        // Once the server marks the product as paid, the next resume verifies the purchase and the
        // status becomes 1.
        BackendServer.setGooglePlayPaid("subscription_monthly", true);
        controller.pause().resume();
        waitFor(() -> FensazoProfileObject.getStatus() == 1);
        ProfileFragment profile = openProfile();
        // Status 1 is shown with the basic subscription string.
        assertEquals(activity.getString(R.string.basic_subscription), profile.subscriptionStatus.getText().toString());
    }

    @Test
    public void optionsLoadTheAccountAndOpenTheSettings() throws Exception {
        startMain();
        // Clearing firstName lets the test show that opening the options screen loads the account
        // from the server again.
        FensazoProfileObject.getInstance().firstName = null;
        ProfileFragment settings = open(R.id.options_item, ProfileFragment.class);
        assertEquals("Ana", FensazoProfileObject.getInstance().firstName);
        assertNotNull(settings.wifiSwitch);
    }
}
