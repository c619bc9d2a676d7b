package ru.fensazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.fensazo.android.activity.LoginActivity;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.activity.PreloadActivity;
import ru.fensazo.android.fragment.LoginFragment;
import ru.fensazo.android.fragment.WelcomeFragment;
import ru.fensazo.android.view.ArticlesPagerLayout;
import ru.fensazo.android.view.IssuesListLayout;
import ru.fensazo.android.view.PromoView;

/**
 * Starts the program under Robolectric, its host here, as a new user would: the launcher activity
 * from the manifest, against the backend stand-in on this machine, then the guest path to the home
 * screen. Prints each screen it reached. Run by the README's start command (not by the test run:
 * the class name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The home screen's issue sections. homeFilled waits only on the ones shown, and start prints
     * each one, whether shown or hidden.
     */
    static final int[] SECTIONS = {R.id.most_read_issues_layout, R.id.recommended_issues_layout,
            R.id.free_issues_layout, R.id.most_new_issues_layout, R.id.editor_selection_issues_layout};

    @Test
    public void start() {
        MainActivity main = reachHome();
        System.out.println("reached: MainActivity, screen "
                + main.getSupportFragmentManager().findFragmentById(R.id.fragments_layout).getClass().getSimpleName());
        System.out.println("  articles carousel: " + ((ArticlesPagerLayout) main.findViewById(R.id.articles_layout)).itemCount + " articles");
        for (int id : SECTIONS) {
            IssuesListLayout list = main.findViewById(id);
            System.out.println("  " + main.getResources().getResourceEntryName(id) + ": "
                    + (list.getVisibility() == View.VISIBLE ? list.issues.size() + " issues, \"" + list.titleView.getText() + "\"" : "hidden"));
        }
        for (int id : new int[]{R.id.promo1_layout, R.id.promo2_layout}) {
            PromoView promo = main.findViewById(id);
            System.out.println("  " + main.getResources().getResourceEntryName(id) + ": "
                    + (promo.adapter == null ? "no promos" : promo.adapter.items.size() + " promos"));
        }
        // The app keeps its state in statics, which outlive this Robolectric test, so they are
        // cleared before a later test starts the application again.
        StartTestSupport.resetStatics();
    }

    /** True once the home screen's carousel and every shown section hold items. */
    static boolean homeFilled(MainActivity main) {
        for (int id : SECTIONS) {
            IssuesListLayout list = main.findViewById(id);
            // A hidden section never holds up the wait. A shown one with null or empty issues has
            // not had its answer yet.
            if (list.getVisibility() == View.VISIBLE && (list.issues == null || list.issues.isEmpty())) return false;
        }
        // The carousel must hold at least one article. Otherwise the home screen does not count as
        // filled, even when every section is filled.
        return ((ArticlesPagerLayout) main.findViewById(R.id.articles_layout)).itemCount > 0;
    }

    /** The launcher activity, the welcome pages, "skip" as a guest, and the home screen once filled. */
    static MainActivity reachHome() {
        StartTestSupport.useBackend();
        System.out.println("application: " + BaseFensazoApp.getInstance().getClass().getName()
                + ", backend " + ru.fensazo.android.util.settings.ApiSettings.apiUrl);
        // setup() takes the splash through create, start and resume. The activity it starts next
        // decides which path follows.
        Robolectric.buildActivity(PreloadActivity.class).setup();
        System.out.println("reached: PreloadActivity (splash, categories loaded)");
        Intent next = StartTestSupport.nextStartedActivity();
        // The welcome and login pages come only when the splash chose LoginActivity. Otherwise
        // next already opens MainActivity.
        if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            // The looper must run so the welcome fragment is attached before getWelcomeFragment
            // looks it up.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("reached: LoginActivity (welcome pages); next to the login page, then skip sign-in as a guest");
            WelcomeFragment welcome = WelcomeFragment.getWelcomeFragment(login);
            welcome.goToLastPage();
            shadowOf(Looper.getMainLooper()).idle();
            LoginFragment page = null;
            for (Fragment f : welcome.getChildFragmentManager().getFragments()) {
                if (f instanceof LoginFragment) page = (LoginFragment) f;
            }
            // Tapping the login page header is the "skip" that enters as a guest. It starts the
            // next activity.
            page.getView().findViewById(R.id.login_header).performClick();
            next = StartTestSupport.nextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The sections and carousel fill from HTTP answers that arrive on other threads. The
        // looper has to run until then, and waitFor fails after 15 seconds.
        StartTestSupport.waitFor(() -> homeFilled(main));
        return main;
    }
}
