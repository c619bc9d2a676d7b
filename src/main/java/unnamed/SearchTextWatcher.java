/*
 * Forwards each text change of the search field to SearchDialog.queryChanged; the before and after
 * callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import butterknife.internal.Finder;

import ru.fensazo.android.dialog.SearchDialog;
import ru.fensazo.android.dialog.SearchDialog$$ViewBinder;

/**
 * Text changes of the search field, bound by SearchDialog$$ViewBinder to queryChanged.
 */
public class SearchTextWatcher implements TextWatcher {
    private final SearchDialog<?, ?, ?> target;
    /**
     * ButterKnife's Finder, used to cast the listener argument to the parameter type that
     * queryChanged takes.
     */
    private final Finder finder;

    public SearchTextWatcher(SearchDialog$$ViewBinder<?> binder, SearchDialog<?, ?, ?> target, Finder finder) {
        this.target = target;
        this.finder = finder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // castParam turns the CharSequence into an Editable; the strings and indexes name the
        // listener method, queryChanged and their parameter positions, which ButterKnife uses in
        // its error if the cast fails.
        target.queryChanged(finder.<Editable>castParam(s, "onTextChanged", 0, "queryChanged", 0));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
