/*
 * Binds three required child views of a BookmarksLayout by resource id into its public fields and
 * returns an unbinder that nulls them again. bind looks up, casts and assigns each view in turn.
 * The returned InnerUnbinder holds the target until unbind runs once, and a second call throws.
 */
package ru.fensazo.android.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public class BookmarksLayout$$ViewBinder<T extends BookmarksLayout> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field description is handed to the Finder alongside the id, so a failed lookup or
    // cast can name the field.
    view = finder.findRequiredView(source, R.id.bookmarked_issues_layout, "field 'issuesListLayout'");
    target.issuesListLayout = finder.castView(view, R.id.bookmarked_issues_layout, "field 'issuesListLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.delete_bookmarks_text_view, "field 'deleteBookmarks'");
    target.deleteBookmarks = finder.castView(view, R.id.delete_bookmarks_text_view, "field 'deleteBookmarks'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends BookmarksLayout> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target marks the bindings as already cleared, which makes unbind one-shot.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Overridable step called by unbind(); it clears the same three fields that bind set.
     */
    public void unbind(T target) {
      target.issuesListLayout = null;
      target.recyclerView = null;
      target.deleteBookmarks = null;
    }
  }
}
