/*
 * Follows the same flow as EditorListCallback, except that success always empties layout.issues
 * before fillSection. The loaded flag is neither checked nor reset here.
 */
package unnamed;

import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.EditorSelectionResponse;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.view.IssuesListLayout;

/**
 * Editor selection feed of a catalogue page (category -5): the first section replaces the list.
 */
public class EditorSelectionCallback extends ResponseCallback<EditorSelectionResponse> {
    private final IssuesListLayout layout;

    public EditorSelectionCallback(IssuesListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSuccess(EditorSelectionResponse response) {
        // editorCall is nulled on success and error alike, so the request's handle is dropped
        // whatever the outcome.
        layout.editorCall = null;
        layout.issues.clear();
        EditorListCallback.fillSection(layout, response);
    }

    @Override
    public void onError(int code, String message) {
        layout.editorCall = null;
        IssuesListCallback.failed(layout);
    }
}
