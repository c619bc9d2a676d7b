/*
 * Splits a Retrofit result into onSuccess or onError. A missing body yields code -1, a body with a
 * non-null code yields that code and its message, and transport failures yield code 0 with an
 * empty message. Cancelled calls are dropped instead. There are no fragment checks and no default
 * error UI.
 */
package ru.fensazo.android.api.callbacks;

import android.util.Log;

import androidx.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.fensazo.android.api.object.FensazoResponse;

/**
 * Callback for responses whose body is a FensazoResponse; a non-null code in the body is treated as
 * an error even on a successful call.
 */
public abstract class ResponseCallback<T extends FensazoResponse> implements Callback<T> {

    public abstract void onSuccess(T objectResponse);

    public abstract void onError(int code, @Nullable String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // Any failure while logging the URL is printed so that handling still continues.
            Log.e("success url", response.raw().request().url().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            onError(-1, "Response is null!");
        }
        T responseBody = response.body();


        if (responseBody == null) {
            onError(-1, null);

        } else if (responseBody.getCode() != null)
        {
            onError(responseBody.getCode(), responseBody.getMessage());
        } else {
            onSuccess(responseBody);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Unlike FragmentResponseCallback.fail, this match is case-sensitive.
        if ("Canceled".equals(t.getMessage())){
            return;
        }
        Log.e("ResponseCallback", "Failure", t);

        onError(0, "");
    }
}
