package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import ru.fensazo.android.api.fcm.FCMAPI;

/**
 * Completion of the instance-id fetch started by FCMAPI.fetchToken: refreshes the allowed push
 * topics without registering the token again, then calls the callback.
 */
public class FetchTokenListener implements OnCompleteListener<InstanceIdResult> {
    public final FCMAPI.SimpleCallback callback;

    public FetchTokenListener(FCMAPI.SimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        // A failed fetch only skips the topic refresh.
        if (task.isSuccessful()) {
            FCMAPI.resendPushToken(task.getResult().getToken());
        }
        // The callback runs whether or not the fetch succeeded.
        if (callback != null) {
            callback.call();
        }
    }
}
