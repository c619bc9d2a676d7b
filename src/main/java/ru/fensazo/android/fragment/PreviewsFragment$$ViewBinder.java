/*
 * Butter Knife binder that looks up the toolbar, pager and dot-row views by id in the source and
 * assigns them to the fragment's public fields. The field descriptions passed to findRequiredView
 * and castView are used in the error raised when a view is missing or has the wrong type. bind
 * returns an InnerUnbinder that later nulls those same fields.
 */
package ru.fensazo.android.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public final class PreviewsFragment$$ViewBinder<T extends ru.fensazo.android.fragment.PreviewsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<T>(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.circles, "field 'circlesLayout'");
    target.circlesLayout = finder.castView(view, R.id.circles, "field 'circlesLayout'");
    return unbinder;
  }

  /**
   * Holds the fragment until unbind; target is set to null afterwards, so a second unbind throws
   * IllegalStateException instead of clearing fields twice.
   */
  protected static final class InnerUnbinder<T extends ru.fensazo.android.fragment.PreviewsFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.pager = null;
      target.circlesLayout = null;
      target = null;
    }
  }
}
