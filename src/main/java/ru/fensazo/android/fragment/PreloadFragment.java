/*
 * Splash-screen logic that loads category data and, for a logged-in user, the profile, then opens
 * the main screen or the login screen. onViewCreated posts preloadTask to the view and, when
 * online, starts loadAllData. The download callbacks set the categoriesLoaded and profileLoaded
 * flags, and preloadTask re-posts itself every 200 ms until those flags let it move on. A failed
 * load stops the polling and calls logout, which clears stored preferences except two flags.
 * openMainActivity copies the push-related arguments into the intent for MainActivity.
 */
package ru.fensazo.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.LoginActivity;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.fcm.FCMAPI;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.Debug;

public class PreloadFragment extends BaseFragment {
  /**
   * Set by loadCategories, either at once from cache or from a download callback; preloadTask only
   * reads it.
   */
  public boolean categoriesLoaded = false;
  /**
   * Set only when a token exists, and preloadTask reads it only after it has checked that the
   * token is non-null.
   */
  public boolean profileLoaded = false;
  // Polls until the categories (and the profile, when logged in) are loaded, then leaves the splash screen.
  @NonNull public Runnable preloadTask = new Runnable() {
    @Override public void run() {
      final FensazoTokenObject authInfo = FensazoTokenObject.getInstance();
      final View view = getView();
      // The view is gone once the fragment's view is destroyed; the task then ends without posting
      // itself again.
      if (view == null) {
        Debug.logError("View is null");
        return;
      }
      // Checked on every run, so losing the connection mid-poll switches to this branch; a
      // logged-in user then enters the app with withInternet false.
      if (!Connectivity.isNetworkAvailable()) {
        if (authInfo != null) {
          FensazoProfileObject.skipAuth = false;
          openMainActivity(false);
        } else {
          // With no token and no network, dismissing the dialog by OK or any other way leads to
          // the login screen.
          new AlertDialog.Builder(PreloadFragment.this.getActivity(), R.style.LightAlertDialogStyle).setMessage(R.string.no_connection)
              .setPositiveButton(R.string.ok, (di, i) -> di.dismiss())
              .setOnDismissListener((di) -> {
                // getActivity() may be null after the fragment is detached; the resulting
                // exception is only logged.
                try {
                  Intent intent = new Intent(getContext(), LoginActivity.class);
                  PreloadFragment.this.getActivity().startActivity(intent);
                  PreloadFragment.this.getActivity().finish();
                } catch (Exception ex) {
                  Log.d("Error", ex.getMessage() == null ? "no message" : ex.getMessage());
                  ex.printStackTrace();
                }
              })
              .show();
        }
        return;
      }

      // Categories are awaited first whatever the login state; for example, if they arrive 500 ms
      // in, the task runs about three more times before it gets past here.
      if (!categoriesLoaded) {
        view.postDelayed(preloadTask, 200);
        return;
      }
      if (authInfo == null) {
        // The 200 ms delay runs before the FIRST_ENTER check: if true, categories are fetched
        // again, saved with a profile, and the main screen opens online; if false, login opens.
        view.postDelayed(() -> {
          boolean firstEnter = SharedPreferencesAPI.getBoolean("FIRST_ENTER");
          if (firstEnter) {
            // The language code is cut to two lowercase letters, e.g. "ru" for a Russian locale.
            executeCall(FensazoApi.getApiInterface()
                    .listCategories(Locale.getDefault()
                            .getLanguage()
                            .substring(0, 2)
                            .toLowerCase()), new FragmentResponseCallback<CategoriesResponse>(PreloadFragment.this) {
              @Override public void onSuccess(CategoriesResponse categoriesResponse) {
                CategoriesResponse.save(categoriesResponse);
                FensazoProfileObject.save(true);
                AndroidUtils.noOp();
                openMainActivity(true);
              }

              @Override public void onError(int code, String message) {
                // On failure the message is shown and the login screen opens, as for the other
                // logged-out users.
                hideProgress();
                Toast.makeText(PreloadFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                PreloadFragment.this.getActivity().finish();
              }
            });
          } else {
            try {
              Intent intent = new Intent(getContext(), LoginActivity.class);
              PreloadFragment.this.getActivity().startActivity(intent);
              PreloadFragment.this.getActivity().finish();
            } catch (Exception ex) {
              Log.d("Error", ex.getMessage() == null ? "no message" : ex.getMessage());
              ex.printStackTrace();
            }
          }
        }, 200L);
        return;
      }
      // Logged in and categories ready: this waits for the profile; if the profile fetch fails,
      // its error path removes this task through stopPolling.
      if (profileLoaded) {
        PreloadFragment.this.openMainActivity(true);
      } else {
        view.postDelayed(preloadTask, 200);
      }
    }
  };

  /**
   * Removes any pending post of preloadTask so polling cannot navigate after a failure path has
   * taken over; it does nothing once the view is gone.
   */
  public void stopPolling() {
    final View view = getView();
    if (view != null) {
      view.removeCallbacks(preloadTask);
    }
  }

  /**
   * Wipes local session data but keeps FIRST_ENTER and tutorialShown across the clear(). The token
   * object held in memory is dropped too.
   */
  public void logout() {
    // A NullPointerException from clearing the profile is only printed, so the rest of the wipe
    // still runs.
    try {
      FensazoProfileObject.save(null);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    SubscriptionInfoResponse.save(null);
    final FensazoTokenObject authInfo = FensazoTokenObject.getInstance();
    // Read before clear() removes them, then written back afterwards.
    boolean firstEnter = SharedPreferencesAPI.getBoolean("FIRST_ENTER");
    boolean tutorialShown = SharedPreferencesAPI.getBoolean("tutorialShown");
    SharedPreferencesAPI.clear();
    SharedPreferencesAPI.putBoolean("FIRST_ENTER", firstEnter);
    SharedPreferencesAPI.putBoolean("tutorialShown", tutorialShown);
    if (authInfo != null) {
      FensazoTokenObject.save(null);
    }
    // Opens login without finishing the host activity; the categories error path finishes it
    // itself.
    startActivity(new Intent(getActivity(), LoginActivity.class));
  }

  public void loadCategories() {
    // With cached categories the flag is set at once so polling can proceed, and the refresh runs
    // in the background with its outcome ignored. Without a cache the flag waits for a successful
    // download, and a failure stops polling, shows the message, logs out and finishes the
    // activity.
    if (CategoryObject.initFromCache()) {
      CategoryObject.refreshAll(this, new DownloadManager.Callback<Void>() {
        @Override public void onSuccess(Void value) {
        }

        @Override public void onError(Throwable e) {
        }
      });
      categoriesLoaded = true;
      return;
    }

    CategoryObject.refreshAll(this, new DownloadManager.Callback<Void>() {
      @Override public void onSuccess(Void value) {
        categoriesLoaded = true;
      }

      @Override public void onError(Throwable e) {
        stopPolling();
        Toast.makeText(PreloadFragment.this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        logout();
        PreloadFragment.this.getActivity().finish();
      }
    });
  }

  public void startLoading() {
    loadAllData();
  }

  /**
   * Categories always load; the profile loads only when a token exists, and a profile failure
   * stops polling and logs out.
   */
  public void loadAllData() {
    final FensazoTokenObject authInfo = FensazoTokenObject.getInstance();

    loadCategories();

    if (authInfo == null) return;
    LoginFragment.fetchProfileAndNavigate(this, new DownloadManager.Callback() {
      @Override public void onSuccess(Object value) {
        profileLoaded = true;
      }

      @Override public void onError(Throwable e) {
        stopPolling();
        logout();
      }
    });
  }

  @Override public int getLayoutResId() {
    return R.layout.fragment_preload;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Debug.logInfo("Loading...");
    // The push token refresh and splash analytics happen only for a logged-in user who is online.
    if (FensazoTokenObject.getInstance() != null && Connectivity.isNetworkAvailable()) {
      FCMAPI.refreshPushToken(true);

      FensazoProfileObject.skipAuth = false;
      BaseFensazoApp.getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_splashscreen);
    }

    // Posted even when offline, so the task's offline branch handles navigation; only the loading
    // below is skipped.
    view.post(preloadTask);

    if (!Connectivity.isNetworkAvailable()) {
      return;
    }

    startLoading();
  }

  /**
   * Clears the task stack above MainActivity, forwards the push extras from this fragment's
   * arguments when there are any, and finishes the host so Back does not return to the splash.
   */
  public void openMainActivity(boolean withInternet) {
    Intent intent = new Intent(getActivity(), MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("withInternet", withInternet);
    if (getArguments() != null) {
      intent.putExtra("fromPush", getArguments().getString("fromPush"));
      intent.putExtra("pushId", getArguments().getString("pushId"));
      intent.putExtra("fromPush", getArguments().getString("fromPush"));
      intent.putExtra("pushIssueId", getArguments().getString("pushIssueId"));
      intent.putExtra("pushArticleId", getArguments().getString("pushArticleId"));
      intent.putExtra("url", getArguments().getString("url"));
      intent.putExtra("title", getArguments().getString("title"));
      intent.putExtra("body", getArguments().getString("body"));
    }
    getActivity().startActivity(intent);
    getActivity().finish();
  }
}
