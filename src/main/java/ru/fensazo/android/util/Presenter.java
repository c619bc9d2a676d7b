/*
 * Screen helper tied to a BaseActivity. It forwards progress and keyboard calls, records each
 * Retrofit call it enqueues so cancelCalls can cancel them together, and keeps the ButterKnife
 * unbinder from bindFragment. A static queue, created lazily by getUnbinders, holds unbinders that
 * unbindAll drains.
 */
package ru.fensazo.android.util;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Callback;

import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.fragment.reader.ReaderFragment;

public class Presenter {
    public static Queue<Unbinder> pendingUnbinders;
    public BaseActivity activity;
    public Unbinder unbinder;
    public ArrayList<Call> calls = new ArrayList<>();

    public Presenter(@NonNull Activity activity) {
        // Throws ClassCastException when the activity is not a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    /**
     * Polls and unbinds until the shared queue is empty; neither method is synchronized.
     */
    public static void unbindAll() {
        while (getUnbinders().size() > 0) {
            getUnbinders().poll().unbind();
        }
    }

    public static Queue<Unbinder> getUnbinders() {
        if (pendingUnbinders == null) {
            pendingUnbinders = new LinkedList<>();
        }
        return pendingUnbinders;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void hideProgress() {
        // Skips the call when the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.hideProgress();
        }
    }

    public void hideKeyboard() {
        AndroidUtils.hideKeyboard(activity);
    }

    /**
     * Only calls for which isExecuted() is true are cancelled; the list is never cleared.
     */
    public void cancelCalls() {
        for (Call call : calls) {
            if (call.isExecuted())
                call.cancel();
        }
    }

    /**
     * Ignores NullPointerException when no unbinder was stored, and IllegalStateException from
     * ButterKnife when the bindings were already cleared.
     */
    public void unbindView() {
        try {
            unbinder.unbind();
        } catch (IllegalStateException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    public void showProgress() {
        if (!activity.isFinishing()) {
            if (!activity.isFinishing())
                activity.showProgress();
        }
    }

    /**
     * The call is recorded after enqueueing so that cancelCalls can reach it.
     */
    public <T> void enqueueCall(Call<T> call, Callback<T> callback) {
        call.enqueue(callback);
        calls.add(call);
    }

    /**
     * Bindings made for a ReaderFragment are not stored, so unbindView does not clear them.
     */
    public void bindFragment(Fragment fragment, View view) {
        if (fragment instanceof ReaderFragment) {
            ButterKnife.bind(fragment, view);
        } else unbinder = ButterKnife.bind(fragment, view);
    }
}
