/*
 * Adapts the TextView editor-action callback to SearchDialog.onSearchAction and passes it only the
 * action id.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import ru.fensazo.android.dialog.SearchDialog;
import ru.fensazo.android.dialog.SearchDialog$$ViewBinder;

/**
 * Keyboard action of the search field, bound by SearchDialog$$ViewBinder to onSearchAction.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final SearchDialog<?, ?, ?> target;

    public SearchEditorActionListener(SearchDialog$$ViewBinder<?> binder, SearchDialog<?, ?, ?> target) {
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The dialog's boolean is returned as is; for TextView.OnEditorActionListener, true marks
        // the action handled.
        return target.onSearchAction(actionId);
    }
}
