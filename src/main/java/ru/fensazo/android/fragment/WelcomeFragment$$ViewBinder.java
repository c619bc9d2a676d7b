/*
 * Binds WelcomeFragment's dot-indicator layout and pager fields to the views with ids circles and
 * pager found in the source, and returns an unbinder that sets both fields back to null. The
 * unbinder is created before the fields are assigned and holds the target until unbind clears it.
 */
package ru.fensazo.android.fragment;

import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public class WelcomeFragment$$ViewBinder<T extends WelcomeFragment> implements ViewBinder<T> {
  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.mCirclesLayout = finder.castView(finder.findRequiredView(source, R.id.circles, "field 'mCirclesLayout'"), R.id.circles, "field 'mCirclesLayout'");
    target.mPager = finder.castView(finder.findRequiredView(source, R.id.pager, "field 'mPager'"), R.id.pager, "field 'mPager'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends WelcomeFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    public void resetViews(T target) {
      target.mCirclesLayout = null;
      target.mPager = null;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A second unbind finds the target already cleared and throws, so each binding can be
      // released only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      resetViews(target);

      this.target = null;
    }
  }
}
