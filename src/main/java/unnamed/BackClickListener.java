/*
 * Closes the search overlay. A click that passes DebouncingOnClickListener's filtering reaches
 * doClick, which calls hide on the SearchDialog passed to the constructor.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import ru.fensazo.android.dialog.SearchDialog;
import ru.fensazo.android.dialog.SearchDialog$$ViewBinder;

/**
 * Back button of the search overlay, bound by SearchDialog$$ViewBinder to hide.
 */
public class BackClickListener extends DebouncingOnClickListener {
    private final SearchDialog<?, ?, ?> target;

    public BackClickListener(SearchDialog$$ViewBinder<?> binder, SearchDialog<?, ?, ?> target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.hide();
    }
}
