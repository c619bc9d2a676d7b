package unnamed;

import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.fragment.ProfileFragment;
import ru.fensazo.android.util.AndroidUtils;

/**
 * Account loaded from the drawer's user name: the fresh profile is stored and the profile screen
 * opened.
 */
public class ProfileCallback extends ResponseCallback<FensazoProfileObject> {
    public final MainActivity activity;

    public ProfileCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(FensazoProfileObject profile) {
        // Progress is hidden on both outcomes.
        activity.hideProgress();
        // Stored before ProfileFragment is created, so the saved profile is already the fresh one
        // when the screen opens.
        FensazoProfileObject.save(profile);
        AndroidUtils.showFragment(activity, new ProfileFragment());
    }

    @Override
    public void onError(int code, String message) {
        // On failure the stored profile is kept and no screen opens.
        activity.hideProgress();
    }
}
