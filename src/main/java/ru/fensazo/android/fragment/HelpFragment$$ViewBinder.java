/*
 * Binds HelpFragment's dot row and pager fields to required views found in the source, and returns
 * an unbinder that nulls both fields; a second unbind throws because the stored target is cleared
 * after the first.
 */
package ru.fensazo.android.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public final class HelpFragment$$ViewBinder<T extends HelpFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = new InnerUnbinder(target);
    target.mCirclesLayout = finder.castView((LinearLayout) finder.findRequiredView(source, R.id.circles, "field 'mCirclesLayout'"), R.id.circles, "field 'mCirclesLayout'");
    target.mPager = finder.castView((ViewPager) finder.findRequiredView(source, R.id.pager, "field 'mPager'"), R.id.pager, "field 'mPager'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends HelpFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The field is copied to a local so the null check and the clearing use the same reference.
      final T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mCirclesLayout = null;
      target.mPager = null;
      this.target = null;
    }
  }
}
