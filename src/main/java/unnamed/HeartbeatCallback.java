package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.fensazo.android.api.SharedPreferencesAPI;

/**
 * Result of push.topics: stores the topics the app accepts pushes for under "gcmAllowedTopics",
 * joined as SharedPreferencesAPI.getStringSet splits them.
 */
public class HeartbeatCallback implements Callback<Set<String>> {
    @Override
    public void onResponse(Call<Set<String>> call, Response<Set<String>> response) {
        // With no body (an error status or an empty reply), the topics stored before are kept.
        if (response.body() != null) {
            // For example, the set {news, sport} is stored as "news, sport".
            SharedPreferencesAPI.putString("gcmAllowedTopics", TextUtils.join(", ", response.body()));
        }
    }

    @Override
    public void onFailure(Call<Set<String>> call, Throwable t) {
        // On failure the stored topics are left unchanged.
        Log.e("FCMAPI", "push.topics failed", t);
    }
}
