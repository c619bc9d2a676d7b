package unnamed;

import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.util.AndroidUtils;

/**
 * Issues of a category: the first one is opened on the issue screen.
 */
public class IssueListCallback extends ResponseCallback<IssuesResponse> {
    public final BaseActivity activity;

    public IssueListCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(IssuesResponse response) {
        activity.hideProgress();
        if (response.items == null || response.items.isEmpty()) return;
        IssueObject issue = response.items.get(0);
        IssueFragment fragment = new IssueFragment();
        fragment.putIssueArguments(issue, issue.magazine != null ? issue.magazine : response.getMagazineById(issue.magazineId));
        AndroidUtils.showFragment(activity, fragment);
    }

    @Override
    public void onError(int code, String message) {
        activity.hideProgress();
    }
}
