/*
 * Retrofit callback that does nothing with either the response or a failure, for calls whose
 * outcome is not acted on.
 */
package ru.fensazo.android.api.callbacks;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmptyCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

    }
}
