/*
 * Binds MainFragment's toolbar and swipe-refresh fields to required views found in the source, and
 * returns an unbinder that nulls both fields; a second unbind throws because the stored target is
 * cleared after the first.
 */
package ru.fensazo.android.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public final class MainFragment$$ViewBinder<T extends MainFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = new InnerUnbinder(target);
    target.toolbar = finder.castView((Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.swipeRefreshLayout = finder.castView((SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'"), R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends MainFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The field is copied to a local so the null check and the clearing use the same reference.
      final T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.swipeRefreshLayout = null;
      this.target = null;
    }
  }
}
