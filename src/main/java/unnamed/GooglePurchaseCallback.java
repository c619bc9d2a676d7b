package unnamed;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;

/**
 * Server's state of the Google subscription when the store holds no purchase: it is stored (so
 * isSubscriptionActive follows it) and an open subscription list is refreshed.
 */
public class GooglePurchaseCallback extends ResponseCallback<SubscriptionInfoResponse> {
    public final MainActivity activity;
    public final boolean dialogShowing;

    public GooglePurchaseCallback(MainActivity activity, boolean dialogShowing) {
        this.activity = activity;
        this.dialogShowing = dialogShowing;
    }

    @Override
    public void onSuccess(SubscriptionInfoResponse response) {
        SubscriptionInfoResponse.save(response);
        // The list is refreshed only if it was open when the request was made and is still shown
        // now.
        if (dialogShowing && activity.isSubscriptionShown()) {
            activity.subscriptionFragment.setPurchases(activity.purchases);
        }
    }

    /**
     * Errors are ignored, and the stored subscription state stays as it was.
     */
    @Override
    public void onError(int code, String message) {
    }
}
