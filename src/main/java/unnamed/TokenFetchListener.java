package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import ru.fensazo.android.api.fcm.FCMAPI;

/**
 * Completion of the instance-id fetch started by FCMAPI.fetchTokenWithFlag: sends the token to the
 * server when asked to, refreshes the allowed push topics, then calls the callback.
 */
public class TokenFetchListener implements OnCompleteListener<InstanceIdResult> {
    public final boolean reSend;
    public final FCMAPI.SimpleCallback callback;

    public TokenFetchListener(boolean reSend, FCMAPI.SimpleCallback callback) {
        this.reSend = reSend;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        // On failure no token is sent, yet the callback still runs, so callers cannot tell the two
        // outcomes apart.
        if (task.isSuccessful()) {
            String token = task.getResult().getToken();
            if (reSend) {
                FCMAPI.registerPushToken(token);
            }
            // Runs after every successful fetch, whether or not reSend asked for the token to be
            // registered.
            FCMAPI.resendPushToken(token);
        }
        if (callback != null) {
            callback.call();
        }
    }
}
