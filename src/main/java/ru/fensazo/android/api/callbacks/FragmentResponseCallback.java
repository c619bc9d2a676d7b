/*
 * Routes each Retrofit result for a fragment to onSuccess or onError, then calls releaseUi, and
 * skips all of it when the fragment is detached or has no activity. onResponse logs the request
 * and sends HTTP 200 bodies to onSuccess, unless the body is a FensazoResponse that carries a
 * code. Other HTTP codes and thrown exceptions go to onError, and onFailure sends transport
 * failures to onError with code 0. The default onError wraps the code in an IOException or
 * HttpException for the static fail, which shows a toast or a dialog. The static lastFail
 * timestamp is shared by every callback and throttles fail to one message per 1000 ms.
 */
package ru.fensazo.android.api.callbacks;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoResponse;
import ru.fensazo.android.util.Connectivity;

/**
 * Base for Retrofit callbacks tied to a fragment; results are dropped once the fragment is no
 * longer in the state checked by isAdded() or has lost its activity.
 */
public abstract class FragmentResponseCallback<T> implements Callback<T> {

    /**
     * Log tag under which every response's request line is written, before any fragment check, so
     * responses for detached fragments are still logged.
     */
    public static final String API_REQUEST = "ApiRequest";

    /**
     * SystemClock.uptimeMillis of the last reported failure or dialog OK press; fail ignores calls
     * made within 1000 ms of it.
     */
    public static long lastFail;

    /**
     * Declared nullable although the constructor requires non-null; both result paths check it
     * before use.
     */
    @Nullable public final Fragment fragment;

    public FragmentResponseCallback(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Without a fragment there is no activity, so any message this produces is shown as a toast on
     * the application context.
     */
    public static void fail(final Throwable t) {
        fail(t, null);
    }

    /**
     * Reached only for HTTP 200; the body may be null, since a null body fails the FensazoResponse
     * check and lands here.
     */
    @MainThread
    public abstract void onSuccess(T objectResponse);

    /**
     * Code 0 becomes an IOException, so fail picks no_connection unless the message is exactly
     * "403". Any other code becomes an HttpException whose code selects the message. Overriding
     * this replaces the default toast or dialog.
     */
    @MainThread
    public void onError(int code, @Nullable String message) {
        Log.e("Response", code+ ": " + message);
        if (code == 0) {
            fail(new IOException(message), fragment);
        } else {
            fail(new HttpException(code, message), fragment);
        }
    }

    @Override
    public final void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        // Results for a detached fragment are dropped, and releaseUi is not called either.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        if (fragment.getActivity() == null) {
            return;
        }
        // The throwable's message may be null, and code 0 makes the default onError build an
        // IOException from it.
        onError(0, t.getMessage());
        releaseUi();
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // An exception thrown anywhere below, including inside onSuccess, becomes onError(-1,
        // ...). For example, an NPE in onSuccess gives HttpException(-1), and fail shows
        // no_connection.
        try {
            Log.d(API_REQUEST, response.raw().request().toString());
            // These returns leave the method before releaseUi runs.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            if (fragment.getActivity() == null) {
                return;
            }
            // An HTTP 200 can still carry an API error: a FensazoResponse body with a non-null code
            // goes to onError, not onSuccess.
            if (response.raw().code() == 200) {
                // Bodies of other types skip the code check and go straight to onSuccess.
                if ((response.body() != null) && (response.body() instanceof FensazoResponse) && (((FensazoResponse) response.body()).getCode() != null))
                {
                    onError(((FensazoResponse) response.body()).getCode(), ((FensazoResponse) response.body()).getMessage());
                }
                else {
                    onSuccess(response.body());
                }
            } else {
                //wrong http code
                onError(response.raw().code(), response.raw().message());
            }
        } catch (Exception e) {
            onError(-1, e.getMessage());
        }

        // Runs after success, error or a caught exception, but not after the detached-fragment
        // returns.
        releaseUi();
    }

    @MainThread
    @SuppressLint("ResourceType")
    public static void fail(final Throwable t, final Fragment fragment) {

        // Example: lastFail=5000 and now=5600 gives 6000 > 5600, so the call is ignored; at
        // now=6001 it proceeds.
        long now = SystemClock.uptimeMillis();
        if (lastFail + 1000 > now) {
            return;
        }
        // The timestamp is set before the "Canceled" check, so a cancelled call also suppresses
        // messages for the next second.
        lastFail = now;

        DialogInterface.OnClickListener onclick = null;

        // A listener is built only when a fragment is given, the network is unavailable and a
        // profile instance exists; its body only calls fragment.getActivity().
        if (fragment != null) {
            final boolean netAvailable = Connectivity.isNetworkAvailable();
            final boolean profileAvailable = FensazoProfileObject.getInstance() != null;
            if (!netAvailable && profileAvailable) {
                onclick = (dialog, which) -> {
                    fragment.getActivity();
                };
            }
        }

        // OkHttp reports cancelled calls with the message "Canceled"; these are dropped,
        // case-insensitively, without logging or UI.
        if ("Canceled".equalsIgnoreCase(t.getMessage())){
            return;
        }

        Log.e("ResponseCallback", "onFailure", t);

        // HttpException 403 gives no_access, 500 gives http_500 and any other code gives
        // no_connection. Other throwables give no_connection unless their message is exactly
        // "403", which keeps no_access.
        int msg = R.string.no_access;
        if (t instanceof HttpException) {
            final int code = ((HttpException) t).code;
            if (code == 403) {
                msg = R.string.no_access;
            } else if (code == 500) {
                msg = R.string.http_500;
            } else {
                msg = R.string.no_connection;
            }
        } else if (!"403".equals(t.getMessage())) {
            msg = R.string.no_connection;
        }
        FragmentActivity activity = null;
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        // Without an activity the message becomes a toast, and any listener runs at once with a
        // null dialog.
        if (activity == null) {
            Toast.makeText(BaseFensazoApp.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            if (onclick != null) {
                onclick.onClick(null, 0);
            }
        } else {
            try {
                // A copy is needed because onclick is reassigned above and so cannot be captured
                // by the lambda.
                DialogInterface.OnClickListener onClicklistener = onclick;
                new AlertDialog.Builder(activity, R.style.LightAlertDialogStyle).setMessage(msg).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Pressing OK restarts the 1000 ms window, so a failure right after dismissal
                    // shows nothing.
                    lastFail = SystemClock.uptimeMillis();
                    if (onClicklistener != null) {
                        onClicklistener.onClick(dialog, which);
                    }
                }).show();
            } catch (Exception e){
                // Failures to build or show the dialog are printed and not rethrown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty hook for subclasses, called after each handled response or failure.
     */
    @MainThread
    public void releaseUi() {

    }

    /**
     * Carries the HTTP or API code so fail can choose its message; getMessage combines both, e.g.
     * HttpException(500, "Server Error") gives "500 Server Error".
     */
    public static class HttpException extends IOException {
        public final int code;

        public final String message;

        public HttpException(int code, String message) {
            super(code + " " + message);
            this.code = code;
            this.message = message;
        }
    }
}
