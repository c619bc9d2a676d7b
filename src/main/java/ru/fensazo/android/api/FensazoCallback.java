package ru.fensazo.android.api;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;

import ru.fensazo.android.api.callbacks.FragmentResponseCallback;

/**
 * Retrofit callback tied to a fragment; a failure is shown through FragmentResponseCallback.fail
 * while the fragment is added, and a cancelled call stays silent.
 */
public abstract class FensazoCallback<T> implements Callback<T> {

    public final Fragment fragment;

    public FensazoCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        // Cancelled calls and fragments that are gone or detached get no error UI. Successful
        // responses are left to subclasses.
        if (call.isCanceled() || fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentResponseCallback.fail(t, fragment);
    }
}
