/*
 * Butter Knife binder that finds the recycler_view view in the source, casts it and stores it in
 * the fragment's recyclerView field. The unbinder comes from createUnbinder and clears fields
 * through clearFields; both are public and the classes are not final, so a subclass can replace
 * them. unbind nulls the field and the target, and a second call throws IllegalStateException.
 */
package ru.fensazo.android.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public class ProfileCategoriesDialogFragment$$ViewBinder<T extends ru.fensazo.android.fragment.ProfileCategoriesDialogFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    return unbinder;
  }

  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ru.fensazo.android.fragment.ProfileCategoriesDialogFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    public void clearFields(T target) {
      target.recyclerView = null;
    }
  }
}
