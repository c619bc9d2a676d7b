/*
 * Robolectric tests that drive MainActivity through the catalogue: the category strip and pager,
 * the grid toggle, favouriting from the long-press panel, the article filter, buying an issue with
 * credit, previews, the guest sign-in prompt, promo banners and the subscribe prompt. Most tests
 * sign in, start the main screen, and then poll UI state with waitFor, because loading and binding
 * finish later. Helpers find pages by category id, open screens, and read dialog text. The server
 * is also queried directly, to check what a UI action changed there.
 */
package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.fensazo.android.activity.LoginActivity;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.activity.ReaderActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.fragment.IssuesFragment;
import ru.fensazo.android.fragment.PreviewsFragment;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.view.CategoriesAdapter;
import ru.fensazo.android.view.PromoView;
import ru.fensazo.android.view.SubscribeButtonLayout;
import ru.fensazo.android.view.SwipeRefreshIssuesList;

/**
 * Issue 7 (catalogue, issue card, issue screen, previews, promos, subscribe prompts): MainActivity
 * run against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest extends MainActivityTestSupport {
    /**
     * Returns the pager child whose issues list has feedId equal to categoryId. Only pages the
     * ViewPager holds as children are searched, so the result is null until that page is created.
     */
    private static SwipeRefreshIssuesList page(ViewPager pager, int categoryId) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            SwipeRefreshIssuesList list = pager.getChildAt(i).findViewById(R.id.selected_issues_list);
            if (list.feedId == categoryId) return list;
        }
        return null;
    }

    /**
     * Opens the catalogue through the journals menu item, lays out its view so the strip and pager
     * get children, then runs pending work.
     */
    private IssuesFragment openCatalogue() throws Exception {
        IssuesFragment issues = open(R.id.journals_item, IssuesFragment.class);
        layout(issues.getView());
        idle();
        return issues;
    }

    private IssueFragment openIssueScreen(int issueId) throws Exception {
        // The issue is fetched synchronously with the current token, so the fragment starts with
        // the server's data.
        IssueObject issue = FensazoApi.getApiInterface().getIssue(issueId, FensazoTokenObject.getCurToken(), 1, 1).execute().body();
        IssueFragment screen = new IssueFragment();
        screen.putIssueArguments(issue, issue.magazine);
        AndroidUtils.showFragmentWithBackStack(activity, screen, false);
        // Returns only once this fragment is current and has created its view.
        waitFor(() -> current() == screen && screen.getView() != null);
        return screen;
    }

    /**
     * Asks the server directly for the list used as the favourites count and returns its size, so
     * the count reflects server state rather than the UI.
     */
    private int favouriteIssues() throws Exception {
        return FensazoApi.getApiInterface().getIssuesByMethod("issue.list", 8, 0, null, 1, 0, 1, 1,
                FensazoTokenObject.getCurToken(), 0, null, null, null).execute().body().items.size();
    }

    @Test
    public void catalogueHasCategoryPagesAMenuPerCategoryAndAGridToggleKeptInPreferences() throws Exception {
        signIn("ana@example.com", "ana-pass");
        startMain();
        IssuesFragment issues = openCatalogue();
        CategoriesAdapter strip = (CategoriesAdapter) ((RecyclerView) issues.getView().findViewById(R.id.categories_recycler_view)).getAdapter();
        ViewPager pager = issues.getView().findViewById(R.id.issues_lists);
        // No subscription: "free" leads; the editor selection arrives from the server.
        waitFor(() -> strip.findCategoryById(-5) != null);
        // The strip and the pager must have one entry per category, so tab positions and page
        // positions match.
        assertEquals(-2, strip.getCategories().get(0).id);
        assertEquals(strip.getItemCount(), pager.getAdapter().getCount());

        // A tab tapped right after the strip's data changed, before its next layout, opens its page.
        layout(issues.getView());
        RecyclerView tabs = issues.getView().findViewById(R.id.categories_recycler_view);
        // The tab's adapter position is read before the data change; after notifyDataSetChanged,
        // child positions are unreliable until the next layout.
        int tapped = tabs.getChildAdapterPosition(tabs.getChildAt(1));
        strip.notifyDataSetChanged();
        // The click comes right after the change, before any layout, and must still open page
        // tapped.
        tabs.getChildAt(1).performClick();
        waitFor(() -> pager.getCurrentItem() == tapped);

        // A menu item whose id equals category id 3 selects that category in the strip and the
        // pager.
        issues.onOptionsItemSelected(new RoboMenuItem(3));
        // Waits until the pager is on category 3's position and that page exists.
        waitFor(() -> pager.getCurrentItem() == strip.getCategories().indexOf(strip.findCategoryById(3)) && page(pager, 3) != null);
        SwipeRefreshIssuesList science = page(pager, 3);
        // The category 3 page must hold one issue, 1003, shown in grid mode before the toggle.
        waitFor(() -> science.getIssueCount() == 1);
        assertEquals(1003, science.issues.get(0).id);
        assertTrue(science.isGridMode());

        // The grid toggle stores false in issuesGridMode and switches pages already built to list
        // mode.
        issues.onOptionsItemSelected(new RoboMenuItem(R.id.grid_mode));
        assertFalse(SharedPreferencesAPI.getBoolean("issuesGridMode"));
        assertFalse(science.isGridMode());
    }

    @Test
    public void issueCardOpensTheIssueScreenAndItsLongPressPanelFavourites() throws Exception {
        signIn("ana@example.com", "ana-pass");
        startMain();
        IssuesFragment issues = openCatalogue();
        ViewPager pager = issues.getView().findViewById(R.id.issues_lists);
        // Waits until the -2 page exists and holds issues, then lays it out so its first card gets
        // a view holder.
        waitFor(() -> page(pager, -2) != null && page(pager, -2).getIssueCount() > 0);
        SwipeRefreshIssuesList free = page(pager, -2);
        layout(issues.getView());
        waitFor(() -> free.recyclerView.findViewHolderForAdapterPosition(0) != null);
        View cover = free.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.issue_cover_view);

        // The long press opens the panel (dialog_layout) inside the fragment's view, not a
        // separate dialog.
        cover.performLongClick();
        waitFor(() -> issues.getView().findViewById(R.id.dialog_layout).getVisibility() == View.VISIBLE);
        issues.getView().findViewById(R.id.favourite_button).performClick();
        // The favourite is checked on the server; -1 on a failed call never matches, so waitFor
        // keeps polling.
        waitFor(() -> favouriteIssuesQuietly() == 1);

        // the changed row is bound again, so the card is looked up anew
        waitFor(() -> !free.recyclerView.isAnimating() && free.recyclerView.findViewHolderForAdapterPosition(0) != null
                && free.recyclerView.getChildAdapterPosition(free.recyclerView.findViewHolderForAdapterPosition(0).itemView) == 0);
        // The tap goes through the adapter and must open IssueFragment for the page's first issue.
        free.adapter.onItemClick(free.recyclerView.findViewHolderForAdapterPosition(0));
        waitFor(() -> current() instanceof IssueFragment && current().getView() != null);
        assertEquals(free.issues.get(0).id, ((IssueFragment) current()).issue.id);
    }

    @Test
    public void articleFilterHoldsThroughTheLoadALongPressTheListModeAndARemoval() throws Exception {
        signIn("ana@example.com", "ana-pass");
        // Issue 1003 is made a favourite and the article filter is switched on before the activity
        // starts, so both hold from the first load.
        FensazoApi.getApiInterface().favoriteIssue(1003, FensazoTokenObject.getCurToken()).execute();
        SharedPreferencesAPI.putBoolean("issuesFilterArticles", true);
        startMain();
        IssuesFragment issues = openCatalogue();
        CategoriesAdapter strip = (CategoriesAdapter) ((RecyclerView) issues.getView().findViewById(R.id.categories_recycler_view)).getAdapter();
        ViewPager pager = issues.getView().findViewById(R.id.issues_lists);
        waitFor(() -> strip.findCategoryById(-5) != null);
        // The pager is moved by the index of category -4 in the strip, because positions depend on
        // which categories the server sent.
        pager.setCurrentItem(strip.getCategories().indexOf(strip.findCategoryById(-4)));
        // getIssueCount counts every loaded issue (2), while the adapter shows only the issues
        // that pass the filter.
        waitFor(() -> page(pager, -4) != null && page(pager, -4).getIssueCount() == 2);
        SwipeRefreshIssuesList newest = page(pager, -4);
        // Issues 1002 and 1003 arrive; 1002 has no articles.
        assertEquals(1, newest.adapter.getItemCount());

        layout(issues.getView());
        waitFor(() -> newest.recyclerView.findViewHolderForAdapterPosition(0) != null);
        newest.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.issue_cover_view).performLongClick();
        waitFor(() -> issues.getView().findViewById(R.id.dialog_layout).getVisibility() == View.VISIBLE);
        // the panel offers to unfavourite the pressed issue 1003, a favourite
        assertEquals(View.VISIBLE, issues.getView().findViewById(R.id.unfavourite_button).getVisibility());

        // Switching to list mode must keep the filter, so one card remains.
        issues.onOptionsItemSelected(new RoboMenuItem(R.id.grid_mode));
        assertEquals(1, newest.adapter.getItemCount());
        // Unfiltered, the first card is removed before the list mode's rows are laid out.
        newest.setFilterArticles(false);
        // With the filter off both issues would show; removing one must leave a single card,
        // checked before the list-mode rows are laid out.
        newest.removeIssue(newest.issues.get(0));
        assertEquals(1, newest.adapter.getItemCount());
    }

    /**
     * Wraps favouriteIssues for waitFor lambdas, which cannot throw checked exceptions; -1 stands
     * for a failed call.
     */
    private int favouriteIssuesQuietly() {
        try {
            return favouriteIssues();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void issueScreenSellsAnIssueForCreditKeepsItBoughtAndRefusesASaleBeyondTheCredit() throws Exception {
        signIn("max@example.com", "max-pass");
        startMain();
        IssueFragment screen = openIssueScreen(1003);
        // The article set here must reach the reader as the intent's articleId extra, 5004.
        screen.setArticleId(5004);
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.price_layout).getVisibility());

        screen.getView().findViewById(R.id.buy_button).performClick();
        // The confirm prompt is formatted with 2 and 2 here, and after the sale the server credit
        // is 0.
        assertEquals(activity.getString(R.string.buy_issue_confirm, 2, 2), buyPrompt());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the purchase reaches the issue object, then checks the server credit and
        // that the price panel is hidden.
        waitFor(() -> screen.issue.isBought());
        assertEquals(0, (int) FensazoApi.getApiInterface().getUserInfo(FensazoTokenObject.getCurToken()).execute().body().credit);
        assertEquals(View.GONE, screen.getView().findViewById(R.id.price_layout).getVisibility());

        screen.getView().findViewById(R.id.previews_button).performClick();
        waitFor(() -> current() instanceof PreviewsFragment && current().getView() != null);
        PreviewsFragment previews = (PreviewsFragment) current();
        // Three preview pages, each with one indicator circle; on page 2 the third circle must
        // show the solid black drawable, compared by constant state because the drawables are
        // distinct objects.
        assertEquals(3, previews.pager.getAdapter().getCount());
        assertEquals(3, previews.circlesLayout.getChildCount());
        previews.pager.setCurrentItem(2);
        assertEquals(activity.getDrawable(R.drawable.circle_black_solid).getConstantState(),
                ((ImageView) previews.circlesLayout.getChildAt(2)).getDrawable().getConstantState());

        // Back on the issue screen, it is still bought and opens the reader at the article.
        activity.onBackPressed();
        // Back from previews must return to the same fragment instance, with its bought state
        // kept.
        waitFor(() -> current() == screen && screen.getView() != null);
        assertTrue(screen.issue.isBought());
        assertEquals(View.GONE, screen.getView().findViewById(R.id.price_layout).getVisibility());
        screen.getView().findViewById(R.id.read_button).performClick();
        // nextStartedActivity returns the intent the activity started; it must name ReaderActivity
        // and carry articleId 5004.
        Intent reader = StartTestSupport.nextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(5004, reader.getIntExtra("articleId", 0));

        // The spent credit is shown, and a sale beyond it fails and leaves the issue closed.
        waitFor(() -> FensazoProfileObject.getCredit() == 0);
        IssueFragment other = openIssueScreen(1002);
        other.getView().findViewById(R.id.buy_button).performClick();
        // With 0 credit left, the prompt for issue 1002 is formatted with 1 and 0; confirming
        // still sends the sale, which the server refuses.
        assertEquals(activity.getString(R.string.buy_issue_confirm, 1, 0), buyPrompt());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a new dialog, the error, replaces the confirm prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt);
        assertEquals(activity.getString(R.string.buy_error), buyPrompt());
        assertFalse(other.issue.isBought());
        assertEquals(View.VISIBLE, other.getView().findViewById(R.id.price_layout).getVisibility());
    }

    /**
     * Reads the message text of the latest dialog through the platform's message id.
     */
    private static String buyPrompt() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aGuestIsSentToSignInForAPaidIssue() throws Exception {
        // No signIn here; the categories are fetched and saved directly so the main screen has
        // them.
        CategoriesResponse.save(FensazoApi.getApiInterface().listCategories("en").execute().body());
        startMain();
        IssueFragment screen = openIssueScreen(1002);
        // Reading a paid issue without a session must show the login prompt, and OK must start
        // LoginActivity.
        screen.getView().findViewById(R.id.read_button).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.login_dialog_text), ((TextView) login.findViewById(android.R.id.message)).getText().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), StartTestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promoBannersAreCountedAndATapOpensWhatTheBannerNames() throws Exception {
        signIn("ana@example.com", "ana-pass");
        startMain();
        PromoView promo = activity.findViewById(R.id.promo1_layout);
        waitFor(() -> promo.adapter != null);
        layout(activity.getWindow().getDecorView());
        idle();
        // Events logged to Firebase; the banner impression is found by the prefix of its
        // content_type.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).loggedEvents;
        waitFor(() -> events.stream().anyMatch(e -> e.second != null && String.valueOf(e.second.getString("content_type")).startsWith(activity.getString(R.string.analytic_banner_visible))));

        // The Science banner opens the catalogue on Science, also after the editor's tab is inserted before it.
        PromoView middle = activity.findViewById(R.id.promo2_layout);
        // Banners are matched by description text, and banner returns null until the promo adapter
        // is set.
        waitFor(() -> banner(middle, "All science titles") != null);
        banner(middle, "All science titles").performClick();
        assertTrue(events.stream().anyMatch(e -> e.second != null && String.valueOf(e.second.getString("content_type")).startsWith(activity.getString(R.string.analytic_banner_clicked))));
        waitFor(() -> current() instanceof IssuesFragment && current().getView() != null);
        CategoriesAdapter strip = (CategoriesAdapter) ((RecyclerView) current().getView().findViewById(R.id.categories_recycler_view)).getAdapter();
        ViewPager pager = current().getView().findViewById(R.id.issues_lists);
        waitFor(() -> strip.findCategoryById(-5) != null);
        // The current page is compared by category id, not by position, so the check holds
        // whatever index category 3 ends up at.
        assertTrue(strip.getCategories().indexOf(strip.findCategoryById(-5)) < strip.getCategories().indexOf(strip.findCategoryById(3)));
        waitFor(() -> strip.getCategories().get(pager.getCurrentItem()).id == 3);
    }

    private static View banner(PromoView promo, String description) {
        // With no adapter, the loop condition fails at once and the method returns null.
        for (int i = 0; promo.adapter != null && i < promo.pager.getChildCount(); i++) {
            View page = promo.pager.getChildAt(i);
            if (description.contentEquals(((TextView) page.findViewById(R.id.description_text_view)).getText())) return page;
        }
        return null;
    }

    @Test
    public void subscribePromptsFollowTheStatusAndOkOpensTheSubscriptions() throws Exception {
        signIn("ana@example.com", "ana-pass");
        startMain();
        // The prompt is opened directly; its OK button must add the subscription fragment to the
        // activity.
        SubscribeButtonLayout.showSubscribeDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.subscribe_dialog_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.subscriptionFragment != null && activity.subscriptionFragment.isAdded());
    }
}
