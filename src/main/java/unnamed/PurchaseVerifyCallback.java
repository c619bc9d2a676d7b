package unnamed;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.FensazoTokenObject;

/**
 * Server verdict on a Google Play purchase: once the server accepts it, the account (and its
 * subscription status) is reloaded and an open subscription list shows the purchases.
 */
public class PurchaseVerifyCallback extends ResponseCallback<FensazoTokenObject> {
    public final MainActivity activity;
    public final boolean dialogShowing;

    public PurchaseVerifyCallback(MainActivity activity, boolean dialogShowing) {
        this.activity = activity;
        this.dialogShowing = dialogShowing;
    }

    /**
     * The token in the response is not read; acceptance alone triggers the reload.
     */
    @Override
    public void onSuccess(FensazoTokenObject response) {
        activity.loadSubscriptionStatus(dialogShowing);
        // The list updates only when the caller had a dialog up and the subscription screen is
        // still shown.
        if (dialogShowing && activity.isSubscriptionShown()) {
            activity.subscriptionFragment.setPurchases(activity.purchases);
        }
    }

    @Override
    public void onError(int code, String message) {
    }
}
