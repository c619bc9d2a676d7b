/*
 * Applies an editor-selection response to an IssuesListLayout, and both outcomes clear editorCall.
 * On success, fillSection titles the layout and hands the first section to
 * IssuesListCallback.fill. On error, IssuesListCallback.failed runs.
 */
package unnamed;

import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.EditorSelectionResponse;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.view.IssuesListLayout;

/**
 * Editor selection section (IssuesListLayout.loadSubscriptions) and its further pages: the title
 * is the first section's name and its issues are added like any other section load.
 */
public class EditorListCallback extends ResponseCallback<EditorSelectionResponse> {
    private final IssuesListLayout layout;

    public EditorListCallback(IssuesListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSuccess(EditorSelectionResponse response) {
        layout.editorCall = null;
        // The old issues are dropped only when loaded is set. Resetting the flag means the next
        // response in this flow appends instead of clearing again.
        if (layout.loaded) {
            layout.issues.clear();
            layout.loaded = false;
        }
        fillSection(layout, response);
    }

    @Override
    public void onError(int code, String message) {
        layout.editorCall = null;
        IssuesListCallback.failed(layout);
    }

    static void fillSection(IssuesListLayout layout, EditorSelectionResponse response) {
        // A null or empty sections list falls back to an empty IssuesResponse, so fill still runs
        // and the title stays as it was.
        IssuesResponse section = response.sections != null && !response.sections.isEmpty()
                ? response.sections.get(0) : new IssuesResponse();
        if (section.sectionName != null) {
            layout.setTitle(section.sectionName);
        }
        IssuesListCallback.fill(layout, section);
    }
}
