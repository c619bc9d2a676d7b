package unnamed;

import ru.fensazo.android.util.IssueProgressReceiver;
import ru.fensazo.android.view.IssuesListLayout;

/**
 * Download progress of any issue, shown on its card in the layout.
 */
public class IssueProgressCallback extends IssueProgressReceiver {
    private final IssuesListLayout layout;

    public IssueProgressCallback(IssuesListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onIssueProgress(int id, int progress) {
        layout.adapter.setProgress(id, progress);
    }

    /**
     * Passes null instead of a percentage once the download of that id has finished.
     */
    @Override
    public void onIssueFinished(int id) {
        layout.adapter.setProgress(id, null);
    }
}
