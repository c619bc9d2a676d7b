package unnamed;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of push.register-device; only logged.
 */
public class SendTokenCallback implements Callback<Integer> {
    @Override
    public void onResponse(Call<Integer> call, Response<Integer> response) {
        Log.d("FCMAPI", "register-device: " + response.code() + " " + response.body());
    }

    @Override
    public void onFailure(Call<Integer> call, Throwable t) {
        Log.e("FCMAPI", "register-device failed", t);
    }
}
