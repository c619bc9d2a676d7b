package unnamed;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of push.unregister-device; only logged.
 */
public class UnregisterTokenCallback implements Callback<Integer> {
    @Override
    public void onResponse(Call<Integer> call, Response<Integer> response) {
        Log.d("FCMAPI", "unregister-device: " + response.code() + " " + response.body());
    }

    @Override
    public void onFailure(Call<Integer> call, Throwable t) {
        Log.e("FCMAPI", "unregister-device failed", t);
    }
}
