package unnamed;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of push.register-device; only logged.
 */
public class SendTokenCallback implements Callback<Integer> {
    /** The push method whose result is logged. */
    protected String method = "register-device";

    @Override
    public void onResponse(Call<Integer> call, Response<Integer> response) {
        // Every HTTP status lands here, errors too; Retrofit gives a null body for non-2xx
        // responses.
        Log.d("FCMAPI", method + ": " + response.code() + " " + response.body());
    }

    @Override
    public void onFailure(Call<Integer> call, Throwable t) {
        // Network or conversion failure; it is logged and never retried.
        Log.e("FCMAPI", method + " failed", t);
    }
}
