/*
 * Binds the toolbar, view pager and sliding tab layout of an ArticlesFragment from a view source
 * into the fragment's public fields. It returns an Unbinder that later sets those same fields to
 * null.
 */
package ru.fensazo.android.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;
import ru.fensazo.android.view.SlidingTabLayout;

// Generated code from Butter Knife. Do not modify!
public final class ArticlesFragment$$ViewBinder<T extends ArticlesFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup, so it holds the target even if a later lookup
    // throws.
    InnerUnbinder<T> inner = new InnerUnbinder<T>(target);
    View view;
    // The description string names the field in the error Butter Knife raises when the id is not
    // found in the source.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.sliding_tab_layout, "field 'slidingTabLayout'");
    target.slidingTabLayout = finder.castView(view, R.id.sliding_tab_layout, "field 'slidingTabLayout'");
    return inner;
  }

  protected static final class InnerUnbinder<T extends ArticlesFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call finds target already null and throws, so the bindings can be cleared
      // only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.viewPager = null;
      target.slidingTabLayout = null;
      target = null;
    }
  }
}
