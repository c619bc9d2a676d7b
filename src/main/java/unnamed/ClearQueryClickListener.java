/*
 * Empties the search overlay's query. A click that gets past DebouncingOnClickListener reaches
 * doClick, which calls clearQuery on the SearchDialog passed to the constructor.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import ru.fensazo.android.dialog.SearchDialog;
import ru.fensazo.android.dialog.SearchDialog$$ViewBinder;

/**
 * Clear button of the search overlay, bound by SearchDialog$$ViewBinder to clearQuery.
 */
public class ClearQueryClickListener extends DebouncingOnClickListener {
    private final SearchDialog<?, ?, ?> target;

    public ClearQueryClickListener(SearchDialog$$ViewBinder<?> binder, SearchDialog<?, ?, ?> target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.clearQuery();
    }
}
