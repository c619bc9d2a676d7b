package ru.fensazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.fragment.IssuesFragment;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.android.view.SwipeRefreshIssuesList;
import ru.fensazo.backend.BackendServer;

/**
 * Issue 7 (catalogue, issue card, issue screen, previews, promos, subscribe prompts): MainActivity
 * run against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.reset();
        ApiSettings.apiUrl = BackendServer.start();
        FensazoApi.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    private void signIn(String user, String password) throws Exception {
        FensazoTokenObject.save(FensazoApi.getApiInterface().login(user, password).execute().body());
        FensazoProfileObject.save(FensazoApi.getApiInterface().getUserInfo(FensazoTokenObject.getCurToken()).execute().body());
        CategoriesResponse.save(FensazoApi.getApiInterface().listCategories("en").execute().body());
        SubscriptionInfoResponse.save(null);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private void startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragments_layout);
    }

    private <T extends Fragment> T open(int itemId, Class<T> expected) throws InterruptedException {
        activity.findViewById(itemId).performClick();
        waitFor(() -> expected.isInstance(current()) && current().getView() != null);
        return expected.cast(current());
    }

    /** Lays a view out at a phone size so its lists bind their rows. */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void catalogueShowsCategoryPagesOfIssues() throws Exception {
        signIn("ana@example.com", "ana-pass");
        startMain();
        IssuesFragment issues = open(R.id.journals_item, IssuesFragment.class);
        View root = issues.getView();
        RecyclerView strip = root.findViewById(R.id.categories_recycler_view);
        layout(root);
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 4);
        SwipeRefreshIssuesList page = root.findViewById(R.id.selected_issues_list);
        waitFor(() -> page.getIssueCount() > 0);
        layout(root);
        idle();
        System.out.println("pages " + strip.getAdapter().getItemCount() + " issues " + page.getIssueCount());
    }
}
