/*
 * Static helpers used across the app: date formatting relative to today, comparison of strings
 * that may be null or empty, keyboard hiding, and a logout sequence that clears caches, tokens and
 * preferences and then opens the login screen. It also holds screen metrics, fragment transactions
 * into R.id.fragments_layout, file and image-file helpers, hex and HMAC-SHA1 encoding, a simple
 * alert dialog and asynchronous OkHttp GETs. Screen, resource and device-id helpers take their
 * Context from BaseFensazoApp.getAppContext(). The fragment helpers share the static
 * fragmentNotArticles flag, which commitFragment writes on each commit and reads to decide whether
 * a duplicate on top blocks the next one.
 */
package ru.fensazo.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.LoginActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.fcm.FCMAPI;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.fragment.ArticlesFragment;

public class AndroidUtils {

    /**
     * Lowercase hex characters indexed by a 4-bit value (0 to 15); bytesToHex looks up each nibble
     * here.
     */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * The time is in epoch milliseconds. A time on the current day comes back as "HH:mm", such as
     * "09:30". Any other day comes back as "MMMM dd", the month name and day in the default
     * locale.
     */
    public static String formatDate(long time) {
        if (isSameDay(time)) {
            return formatTime(time);
        }

        return formatMonthDay(time);
    }

    /**
     * Compares the yyyyMMdd renderings of the time and of now, in the default time zone. Because
     * the year is included, the same date in different years differs, and 23:59 and 00:01 of the
     * next day differ although they are minutes apart.
     */
    public static boolean isSameDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String differedDate = sdf.format(time);
        String todayDate = sdf.format(System.currentTimeMillis());
        return differedDate.equals(todayDate);
    }

    /**
     * Null and "" count as equal, so stringsEqual(null, "") is true, while stringsEqual(null, "a")
     * and stringsEqual("", "a") are false; two non-empty strings fall through to equals.
     */
    public static boolean stringsEqual(String a, String b) {
        if (a == b) {
            return true;
        }
        boolean aEmpty = TextUtils.isEmpty(a);
        boolean bEmpty = TextUtils.isEmpty(b);
        if (aEmpty && bEmpty) {
            return true;
        }
        if (aEmpty != bEmpty) {
            // if either of strings is empty, but other is not, then they're not equal
            return false;
        }
        // Both strings are non-empty here, so a cannot be null.
        return a.equals(b);
    }

    /**
     * Hides the soft keyboard using the decor view's window token; any failure, such as a null
     * service or window, is printed and swallowed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logout(Activity activity) {
        // Both values are read before any store below is changed, so the skipped flag sent to
        // LoginActivity and the saved lastLoggedUserId describe the session being ended.
        boolean wasSkipped = FensazoProfileObject.skipAuth;
        long profileId = FensazoProfileObject.getInstance().id;
        // Cache clearing and push unregistering share one try, so an exception from
        // clearIssueCache also skips the unregister call.
        try {
            DownloadManager.clearIssueCache(false);
            // Before the token is cleared below: unregistering sends it with the device id.
            FCMAPI.unregisterPushToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only NullPointerException is caught here; one thrown by the profile save skips the token
        // save as well, and any other exception propagates out of logout.
        try {
            FensazoProfileObject.save(true);
            FensazoTokenObject.save(null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        SubscriptionInfoResponse.save(null);
        SharedPreferencesAPI.getBoolean("FIRST_ENTER");
        SharedPreferencesAPI.getBoolean("tutorialShown");
        SharedPreferencesAPI.remove("msisdn");
        SharedPreferencesAPI.remove("API_APP_ID");
        SharedPreferencesAPI.remove("PUBLIC_KEY");


        // The API client is reset only after the stored credentials and keys above are removed.
        FensazoApi.reset();

        // Both flags are written as true after the reset.
        SharedPreferencesAPI.putBoolean("FIRST_ENTER", true);
        SharedPreferencesAPI.putBoolean("tutorialShown", true);
        // With a null activity no screen is opened, but the remaining steps still run.
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("skipped", wasSkipped);
            activity.startActivity(intent);
            activity.finish();
        }
        SharedPreferencesAPI.putLong("lastLoggedUserId", profileId);
        // Also ends the Facebook Login and Account Kit sessions.
        LoginManager.getInstance().logOut();
        AccountKit.logOut();
    }

    /**
     * Children are deleted before their directory because File.delete does not remove a non-empty
     * directory. Delete results are ignored; an exception is logged at debug level and ends
     * deletion of that subtree.
     */
    public static void deleteRecursively(File target) {
        try {
            if (target.isDirectory()) {
                for (File child : target.listFiles()) {
                    deleteRecursively(child);
                }
            }
            target.delete();
        } catch (Exception e) {
            Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
        }
    }

    /**
     * Example: a base of 10 with density 2.0 gives 20, and a base of 3 with density 1.5 gives 4.5,
     * which Math.round turns into 5.
     */
    public static int scaleToDensity(int baseValue) {
        float density = getScreenDensity();
        return Math.round(baseValue * density);
    }

    /**
     * Returns the default display's size in pixels, as filled in by Display.getSize.
     */
    public static Point getDisplaySize() {
        WindowManager wm = (WindowManager) BaseFensazoApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Density is derived from the physical horizontal dpi divided by 160, so an xdpi of 320 gives
     * 2.0 and 240 gives 1.5. It falls back to 1 when the app context is not yet available.
     */
    public static float getScreenDensity() {
        final Context context = BaseFensazoApp.getAppContext();
        if (context == null) {
            return 1;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float dpi = metrics.xdpi;
        return dpi / 160;
    }

    /**
     * Replaces the container's content, adds a back-stack entry, applies the duplicate check, and
     * uses no tag.
     */
    public static void showFragment(FragmentActivity activity, Fragment fragment) {
        commitFragment(activity, fragment, true, true, null);
    }

    /**
     * Same as showFragment, but the caller chooses whether the duplicate check applies.
     */
    public static void showFragmentWithBackStack(FragmentActivity activity, Fragment fragment, boolean checkDuplicate) {
        commitFragment(activity, fragment, true, checkDuplicate, null);
    }

    /**
     * Uses the tag both as the fragment tag and as the back-stack entry name, which gives the
     * duplicate check in isSameFragmentOnTop a tag to match.
     */
    public static void showTaggedFragment(FragmentActivity activity, Fragment fragment, String tag) {
        commitFragment(activity, fragment, true, true, tag);
    }

    /**
     * A match needs the same class name as the last fragment in the manager's list and a non-empty
     * tag on that fragment equal to the given tag. A null or empty tag never matches, and any
     * exception yields false.
     */
    @SuppressLint("RestrictedApi")
    public static boolean isSameFragmentOnTop(FragmentActivity activity, Fragment fragment, String tag) {
        //На всякий случай
        if (activity == null)
            return false;
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return false;
        }
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList == null)
            return false;
        try {
            // The last entry of getFragments is taken as the top; an empty list makes get(-1)
            // throw, which the empty catch turns into false.
            Fragment fragmentInList = fragmentList.get(fragmentList.size() - 1);
            if (fragmentInList == null)
                return false;
            if ((fragmentInList.getClass().getName().equals(fragment.getClass().getName())) && fragmentInList.getTag() != null && !fragmentInList.getTag().equals("")) {
                if (tag != null && !tag.equals("") && fragmentInList.getTag().equals(tag))
                    return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // true when the last committed fragment was not an ArticlesFragment
    public static boolean fragmentNotArticles = false;

    /**
     * Replaces whatever is in R.id.fragments_layout with the fragment under the given tag,
     * optionally naming the back-stack entry with the same tag. A null activity or fragment does
     * nothing.
     */
    @SuppressLint("CommitTransaction")
    public static void commitFragment(FragmentActivity activity, Fragment fragment, boolean addToBackStack, boolean checkDuplicate, String tag) {
        if (activity == null) return;
        if (fragment == null) return;
        // A commit is skipped only when all three hold: checking is requested, the same class with
        // the same tag is on top, and the previous commit was not an ArticlesFragment. An
        // ArticlesFragment can therefore be shown again over itself.
        if (checkDuplicate && isSameFragmentOnTop(activity, fragment, tag) && fragmentNotArticles) return;
        // The flag is updated before the transaction is built, so it changes even if the commit
        // below throws.
        if (fragment instanceof ArticlesFragment) {
            fragmentNotArticles = false;
        } else {
            fragmentNotArticles = true;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.fragments_layout, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        try {
            // Commit can throw, for example an IllegalStateException after the activity's state is
            // saved; the error is printed and logged instead of propagating.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
        }
    }

    /**
     * Adds the fragment on top of the container's current fragments instead of replacing them,
     * under a back-stack entry named "". It checks for a duplicate with a null tag.
     */
    @SuppressLint("CommitTransaction")
    public static void addFragment(FragmentActivity activity, Fragment fragment) {
        if (activity == null) return;
        if (fragment == null) return;
        if (isSameFragmentOnTop(activity, fragment, null)) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().add(R.id.fragments_layout, fragment);
        transaction.addToBackStack("");
        try {
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
        }
    }

    /**
     * Any arguments the fragment already had are replaced by a Bundle that holds only this int.
     */
    public static void showFragmentWithIntArgument(FragmentActivity activity, Fragment fragment, String key, int value) {
        Bundle args = new Bundle();
        args.putInt(key, value);
        fragment.setArguments(args);
        showFragment(activity, fragment);
    }

    /**
     * Falls back to 60 raw pixels when there is no app context; otherwise it returns the
     * toolbar_height dimension converted to pixels.
     */
    public static int getToolbarHeight() {
        Context context = BaseFensazoApp.getAppContext();
        if (context == null) return 60;
        return context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
    }


    public static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(time);
    }

    public static String formatMonthDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd", Locale.getDefault());
        return sdf.format(time);
    }

    /**
     * Reads a boolean resource, so the answer follows whichever resource qualifier folder matches
     * the current configuration.
     */
    public static boolean isTablet() {
        return BaseFensazoApp.getAppContext().getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isLandTablet() {
        return BaseFensazoApp.getAppContext().getResources().getBoolean(R.bool.isLandTablet);
    }

    public static void requireNonNull(Object obj, String errorHint) {
        if (obj == null) throw new NullPointerException(errorHint);
    }

    /**
     * Returns null both for a null reference and for one whose referent has been cleared.
     */
    public static <T> T dereference(Reference<T> reference) {
        return reference == null
                ? null
                : reference.get();
    }

    public static void noOp() {
    }

    /**
     * Returns the ANDROID_ID value from the secure settings.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(BaseFensazoApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Reads the whole file into memory in 8192-byte chunks. It returns null when opening or
     * reading throws an IOException.
     */
    public static byte[] readFileBytes(File file) {
        byte[] bytes = null;
        System.gc();
        try (FileInputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            bytes = output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }


    public static File createImageFile() throws IOException {
        return createTempImageFile("JPEG_", ".jpg");
    }

    /**
     * The file name is the prefix, a yyyyMMdd_HHmmss stamp and an underscore, after which
     * createTempFile adds its own unique characters and the suffix; createImageFile passes "JPEG_"
     * and ".jpg".
     */
    public static File createTempImageFile(String prefix, String suffix) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = prefix + timeStamp + "_";
        String storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/fensazo/";
        File storageFolder = new File(storageDir);
        // The fensazo folder under the public Pictures directory is created with its parents when
        // it does not yet exist.
        if (!storageFolder.exists()) {
            storageFolder.mkdirs();
            storageFolder.createNewFile();
        }
        return File.createTempFile(
                imageFileName,
                suffix,
                storageFolder
        );
    }


    /**
     * Each byte becomes two characters, high nibble first: 0xAF gives v = 175, so 175 >>> 4 = 10
     * gives 'a' and 175 & 0x0F = 15 gives 'f'. An empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so the shift never
            // produces a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Shows forgot_pass_dialog with the given title and message; its ok view hides the dialog. Any
     * exception, such as a missing view, is printed and the dialog may not appear.
     */
    public static void showAlertDialog(Context context, String title, String mess) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.forgot_pass_dialog, null);

            TextView alert_text = dialogLayout.findViewById(R.id.alert_text);
            alert_text.setText(mess);
            TextView alert_title = dialogLayout.findViewById(R.id.alert_title);
            alert_title.setText(title);
            builder.setView(dialogLayout);

            AlertDialog dialog = builder.show();
            TextView ok = dialogLayout.findViewById(R.id.ok);
            ok.setOnClickListener(v -> {
                dialog.hide();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Enqueues an asynchronous GET on the shared client; OkHttp invokes the callback on its own
     * background thread, not on the main thread.
     */
    public static void sendRequest(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        Call call = FensazoApi.getOkHttpClient().newCall(request);
        call.enqueue(callback);
    }

    /**
     * Both strings are turned into bytes with the platform default charset. The 20-byte SHA-1 MAC
     * comes back as 40 lowercase hex characters.
     */
    public static String hmacSha1(String value, String key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        return bytesToHex(mac.doFinal(value.getBytes()));
    }
}
