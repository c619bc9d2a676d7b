/*
 * Provides the behavior shared by the app's activities: a progress dialog created on first use, a
 * static reference to the resumed activity, forwarding of activity and permission results to
 * fragments, and back handling that first asks the fragment in R.id.fragments_layout. Subclasses
 * must call super in the lifecycle methods, because onResume and onPause maintain currentActivity
 * and onDestroy dismisses the dialog. On phones every subclass except ReaderActivity is locked to
 * portrait.
 */
package ru.fensazo.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.fensazo.android.R;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.BackPressHandler;
import ru.fensazo.android.view.CustomProgressDialog;

/**
 * Base activity for all activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created by the first showProgress call and reused after that; hideProgress only hides it,
     * and onDestroy dismisses it.
     */
    public CustomProgressDialog progressDialog;

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Set in onResume and cleared in onPause, so it is null between a pause and the next resume.
     */
    public static BaseActivity currentActivity;

    /**
     * Fragment that should receive the next activity result
     */
    public Fragment pendingResultFragment;

    /**
     * Fragment that should receive the next permission result
     */
    public Fragment pendingPermissionFragment;

    /**
     * Set toolbar title
     *
     * @param title toolbar title
     */
    public void setToolbarTitle(String title) {
        ((TextView) findViewById(R.id.toolbar)
                .findViewById(android.R.id.title))
                .setText(title);
        // The text goes to the title view inside the toolbar layout, and the action bar's own
        // title is blanked. Both lookups assume the layout has R.id.toolbar with that child and
        // that an action bar is set; otherwise a NullPointerException follows.
        getSupportActionBar().setTitle("");
    }

    /**
     * Set toolbar title
     *
     * @param titleRes toolbar title resource
     */
    public void setToolbarTitle(@StringRes int titleRes) {
        ((TextView) findViewById(R.id.toolbar)
                .findViewById(android.R.id.title))
                .setText(titleRes);
        getSupportActionBar().setTitle("");
    }

    /**
     * Pass result of activity to awaiting fragment
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Delivered once only: the field is cleared after the call, so a fragment must register
        // again before each request. super still runs for normal dispatch.
        if (pendingResultFragment != null) {
            pendingResultFragment.onActivityResult(requestCode, resultCode, data);
            pendingResultFragment = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Before super call handle back press
     */
    @Override
    public void onBackPressed() {
        try {
            AndroidUtils.hideKeyboard(this);
            // The fragment in R.id.fragments_layout can consume the back press by returning true
            // from handleBackPress, which ends processing here.
            final Fragment currentFragment =
                    getSupportFragmentManager().findFragmentById(R.id.fragments_layout);
            if (currentFragment != null && currentFragment instanceof BackPressHandler) {
                if (((BackPressHandler) currentFragment).handleBackPress()) {
                    return;
                }
            }
            // With one back-stack entry left, finish() is called, and super.onBackPressed still
            // runs after it.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                finish();
            }
            super.onBackPressed();
        } catch (Exception e) {
            // Any exception here is swallowed and logged at debug level only, with "no message"
            // when it carries none.
            Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // An exception from super.onCreate is printed, and creation continues.
        try {
            super.onCreate(savedInstanceState);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Tablets and ReaderActivity keep whatever orientation the system gives them.
        if (!AndroidUtils.isTablet() && !(this instanceof ReaderActivity)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        currentActivity = null;
    }

    /**
     * Pass result of permissions to awaiting fragment
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getSupportFragmentManager() != null) {
            // Each fragment the manager holds receives the result. A NullPointerException from one
            // fragment is ignored, so the remaining fragments still receive it.
            for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
                try {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                } catch (final NullPointerException ignore) {
                }
            }
        }
        // Delivered to the pending fragment unless it was one of those already notified, then
        // cleared.
        if (pendingPermissionFragment != null) {
            if (!getSupportFragmentManager().getFragments().contains(pendingPermissionFragment)) {
                pendingPermissionFragment.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
            pendingPermissionFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        currentActivity = this;
    }

    /**
     * Runs the default back behavior directly and skips the keyboard hiding, the BackPressHandler
     * check and the finish logic in onBackPressed.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    public void showProgress() {
        // The dialog is built on first use as an indeterminate dialog bound to this activity.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createIndeterminate(this);
        }
        progressDialog.show();
    }
}
