/*
 * Application class that sets up process-wide services at start-up: a crash handler reporting to
 * Crashlytics, image loading, the database helper, the Facebook SDK and a connectivity receiver.
 * On first run it also stores the configured app id and public key. Static fields hand the
 * application context and lazily built analytics objects to the rest of the app. getInstance,
 * getAppContext and getAnalytics rely on onCreate having set appContext first, and resetAnalytics
 * makes the next getter call rebuild both analytics objects.
 */
package ru.fensazo.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.fensazo.android.analytics.AnalyticsHandler;
import ru.fensazo.android.analytics.Event;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.db.DatabaseManager;
import ru.fensazo.android.util.RemoveService;
import ru.fensazo.android.util.analytics.AnalyticsStrategy;
import ru.fensazo.android.util.analytics.AnalyticsStrategyLatam;
import ru.fensazo.android.util.network.NetworkStateListener;
import ru.fensazo.android.util.settings.ApiSettings;

public class BaseFensazoApp extends Application {
    public static Analytics analytics;
    public static AnalyticsStrategy analyticsStrategy;
    public static Context appContext;
    public static boolean isReady = false;
    public static boolean subscriptionRefreshNeeded = false;
    public static boolean accessDenied = false;
    public static final DateFormat dateFormatLong = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
    public static final DateFormat dateFormatIso = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public interface Analytics {
        Tracker getTracker();

        @Event(action = "Query", category = "Search")
        void sendQuery(String str, int i);

        @Event(action = "IntProperty", category = "Properties")
        void setIntProperty(String key, int value);
    }

    static {
        // A missing native webp library is tolerated: the error is swallowed so class
        // initialisation still completes.
        try {
            System.loadLibrary("webp");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single proxy. The tracker is created
     * from appContext, so onCreate must have run.
     */
    public static synchronized Analytics getAnalytics() {
        if (analytics == null) {
            analytics = (Analytics) AnalyticsHandler.createProxy(Analytics.class, GoogleAnalytics.getInstance(appContext).newTracker(R.xml.global_tracker));
        }
        return analytics;
    }

    /**
     * Not synchronized, unlike getAnalytics. onCreate already fills the field, so this normally
     * only rebuilds it after resetAnalytics.
     */
    public static AnalyticsStrategy getAnalyticsStrategy() {
        if (analyticsStrategy == null) {
            analyticsStrategy = new AnalyticsStrategyLatam();
        }
        return analyticsStrategy;
    }

    public static BaseFensazoApp getInstance() {
        // The cast holds because appContext is the Application object itself; before onCreate this
        // returns null.
        return (BaseFensazoApp) appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void resetAnalytics() {
        analytics = null;
        analyticsStrategy = null;
    }

    @Override // android.content.ContextWrapper
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate so classes in secondary dex files can be loaded during
        // start-up.
        MultiDex.install(this);
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // Installed first so crashes in the rest of onCreate are reported. CrashReportingHandler
        // captures the handler being replaced as it is constructed.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportingHandler());
        appContext = getApplicationContext();
        analyticsStrategy = new AnalyticsStrategyLatam();
        setupNetworkListener(appContext);
        // Paused downloads resume through NetworkStateListener when the network comes back.
        registerReceiver(new NetworkStateListener(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Fresco.initialize(this);
        DatabaseManager.getInstance().initHelper(appContext);
        // activateApp and the login button need the Facebook SDK initialised (a no-op when the
        // SDK's own start-up provider has already done it).
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        // -1 marks an unset id, so the configured id is stored once and later runs keep that first
        // value; a non-numeric appId would throw here.
        if (SharedPreferencesAPI.getInt("ORIGINAL_API_APP_ID", -1) == -1) {
            SharedPreferencesAPI.putInt("ORIGINAL_API_APP_ID", Integer.parseInt(ApiSettings.appId));
        }
        // Null and empty both count as an unset public key.
        if (SharedPreferencesAPI.getString("ORIGINAL_PUBLIC_KEY") == null || SharedPreferencesAPI.getString("ORIGINAL_PUBLIC_KEY").equals("")) {
            SharedPreferencesAPI.putString("ORIGINAL_PUBLIC_KEY", ApiSettings.publicKey);
        }
    }

    @Override // android.app.Application
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, so on devices this
        // release is not reached.
        DatabaseManager.getInstance().releaseHelper();
    }

    public void setupNetworkListener(Context context) {
        // FensazoApp overrides this method with a no-op, so none of it runs there.
        startService(new Intent(this, RemoveService.class));
        boolean wasMobileConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        NetworkStateListener.wasWifiConnected = false;
        // With wasWifiConnected set to false just above, this branch is skipped and wasConnected
        // ends up false.
        if (NetworkStateListener.wasWifiConnected) {
            wasMobileConnected = true;
        }
        NetworkStateListener.wasConnected = wasMobileConnected;
    }

    /**
     * Passes uncaught exceptions on to the previous handler and reports them to Crashlytics.
     */
    public class CrashReportingHandler implements Thread.UncaughtExceptionHandler {
        public Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        @Override // java.lang.Thread.UncaughtExceptionHandler
        public void uncaughtException(Thread t, Throwable e) {
            StringWriter result = new StringWriter();
            e.printStackTrace(new PrintWriter(result));
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.previousHandler;
            // Null when no default handler existed before this one was installed; then only the
            // Crashlytics report runs.
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(t, e);
            }
            // Failures while reading the user id or profile are ignored so that the exception
            // itself is still logged below.
            try {
                Crashlytics.setUserIdentifier(FensazoTokenObject.getCurUserId());
                Crashlytics.setUserName(FensazoProfileObject.getInstance().username);
            } catch (Exception e2) {
            }
            Crashlytics.logException(e);
        }
    }
}
