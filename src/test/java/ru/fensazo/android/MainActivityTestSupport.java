package ru.fensazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;

/**
 * Shared by the tests that run MainActivity against the backend stand-in: a fresh start, the
 * sign-in the login screen leaves behind, and moving between the drawer's screens.
 */
abstract class MainActivityTestSupport {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void useFreshBackend() {
        // The order matters: reset statics first, then point the API at the backend, then fix
        // ANDROID_ID.
        StartTestSupport.resetStatics();
        StartTestSupport.useBackend();
        // The device id is fixed because push settings are stored per device, and tests query them
        // as "device-1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void closeMain() {
        // The controller is null when a test never called startMain. The activity is torn down
        // before statics are reset.
        if (controller != null) controller.pause().stop().destroy();
        StartTestSupport.resetStatics();
    }

    /** Signed in, with the categories the splash stores and no subscription cached. */
    static void signIn(String user, String password) throws IOException {
        StartTestSupport.signIn(user, password);
        // Categories are fetched in English and stored the way the splash would store them. The
        // subscription is left uncached so MainActivity has to ask the server.
        CategoriesResponse.save(FensazoApi.getApiInterface().listCategories("en").execute().body());
        SubscriptionInfoResponse.save(null);
    }

    void startMain() {
        // setup() drives create, start and resume. The idle() call then drains whatever those
        // steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        StartTestSupport.waitFor(condition);
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragments_layout);
    }

    /** Taps a drawer item and waits for the screen it opens. */
    <T extends Fragment> T open(int itemId, Class<T> expected) {
        Fragment before = current();
        activity.findViewById(itemId).performClick();
        // The wait requires a different fragment from the one before, of the expected type, with
        // its view created. Only then are the screen's fields usable.
        waitFor(() -> current() != before && expected.isInstance(current()) && current().getView() != null);
        return expected.cast(current());
    }

    /** Lays a view out at a phone size so its lists bind their rows. */
    static void layout(View view) {
        // Exact 480x800 specs give the lists a real size. Without a layout pass a RecyclerView
        // creates no rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
