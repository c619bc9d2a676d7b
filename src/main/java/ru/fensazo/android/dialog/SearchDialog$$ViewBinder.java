/*
 * Wires SearchDialog's views and handlers from a view tree. bind looks up the edit text, progress
 * view, recycler view and clear button as required views and back_button as optional. It stores
 * them in the target's fields and attaches the editor-action, text-change and click listeners. It
 * returns an InnerUnbinder holding the views needed later, whose unbind detaches the listeners and
 * nulls the target's view fields once.
 */
package ru.fensazo.android.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

import unnamed.BackClickListener;
import unnamed.ClearQueryClickListener;
import unnamed.SearchEditorActionListener;
import unnamed.SearchTextWatcher;

public class SearchDialog$$ViewBinder<T extends ru.fensazo.android.dialog.SearchDialog> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.search_edit_text, "field 'mSearchEditText', method 'onSearchAction', and method 'queryChanged'");
    target.mSearchEditText = finder.castView(view, R.id.search_edit_text, "field 'mSearchEditText'");
    unbinder.editView = view;
    ((TextView) view).setOnEditorActionListener(new SearchEditorActionListener(this, target));
    ((TextView) view).addTextChangedListener(new SearchTextWatcher(this, target, finder));
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.search_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.search_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.clear_button, "method 'clearQuery'");
    unbinder.clearButton = view;
    view.setOnClickListener(new ClearQueryClickListener(this, target));
    // A layout without back_button is allowed; backButton then stays null and clearViews skips it.
    view = finder.findOptionalView(source, R.id.back_button, null);
    if (view != null) {
      unbinder.backButton = view;
      view.setOnClickListener(new BackClickListener(this, target));
    }
    return unbinder;
  }

  /**
   * Public and non-final, so a subclass can return its own InnerUnbinder subtype.
   */
  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ru.fensazo.android.dialog.SearchDialog> implements Unbinder {
    public T target;

    public View editView;

    public View clearButton;
    public View backButton;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    public void clearViews(T target) {
      ((TextView) editView).setOnEditorActionListener(null);
      ((TextView) editView).addTextChangedListener(null);

      target.mSearchEditText = null;
      target.progressBar = null;
      target.recyclerView = null;

      clearButton.setOnClickListener(null);
      if (backButton != null) {
        backButton.setOnClickListener(null);
      }
    }

    @Override public final void unbind() {
      T target = this.target;
      // A second unbind throws because the first cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      // Clearing target after clearViews is what makes a repeated call fail instead of touching
      // views again.
      this.target = null;
    }
  }
}
