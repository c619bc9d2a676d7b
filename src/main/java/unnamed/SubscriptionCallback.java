package unnamed;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.FensazoProfileObject;

/**
 * Reloaded account after a subscription change: the profile (and its subscription status) is
 * stored; the progress shown by loadSubscriptionStatus is hidden.
 */
public class SubscriptionCallback extends ResponseCallback<FensazoProfileObject> {
    public final MainActivity activity;
    public final boolean showProgress;

    public SubscriptionCallback(MainActivity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    public void onSuccess(FensazoProfileObject profile) {
        FensazoProfileObject.save(profile);
        // Success reuses onError only to hide the progress; code 0 and the null message are not
        // read.
        onError(0, null);
    }

    @Override
    public void onError(int code, String message) {
        // Only a request that showed the progress hides it, so a quiet reload leaves the screen
        // alone.
        if (showProgress) {
            activity.hideProgress();
        }
    }
}
