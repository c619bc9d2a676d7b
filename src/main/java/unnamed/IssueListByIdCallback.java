/*
 * Handles the response to a single-issue request made from an activity. On either outcome it hides
 * the activity's progress. On success it also builds an IssueFragment for the issue and shows it
 * through AndroidUtils.showFragment.
 */
package unnamed;

import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.util.AndroidUtils;

/**
 * Issue loaded by id (push or search): hides the progress shown by loadIssues and opens the issue
 * screen.
 */
public class IssueListByIdCallback extends ResponseCallback<IssueObject> {
    public final BaseActivity activity;

    public IssueListByIdCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(IssueObject issue) {
        activity.hideProgress();
        AndroidUtils.showFragment(activity, createFragment(issue));
    }

    public IssueFragment createFragment(IssueObject issue) {
        IssueFragment fragment = new IssueFragment();
        // The fragment's arguments carry both the issue and the magazine the issue object refers
        // to through issue.magazine.
        fragment.putIssueArguments(issue, issue.magazine);
        return fragment;
    }

    @Override
    public void onError(int code, String message) {
        // Failure only removes the progress; nothing is opened and no message is shown here.
        activity.hideProgress();
    }
}
