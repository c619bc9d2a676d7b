/*
 * Butter Knife view binder for MyShelfFragment: bind looks up four required views in source by id,
 * casts each to its field's type and stores it in the fragment, then returns an unbinder that
 * clears those same fields later.
 */
package ru.fensazo.android.fragment;

import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public final class MyShelfFragment$$ViewBinder<T extends MyShelfFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = new InnerUnbinder<>(target);
    // findRequiredView fails with the quoted field name when the id is not in source, so a missing
    // view shows up at bind time rather than as a later null.
    target.tabsRecyclerView = finder.castView(finder.findRequiredView(source, R.id.tabs_recycler_view, "field 'tabsRecyclerView'"), R.id.tabs_recycler_view, "field 'tabsRecyclerView'");
    target.contentViewPager = finder.castView(finder.findRequiredView(source, R.id.content_view_pager, "field 'contentViewPager'"), R.id.content_view_pager, "field 'contentViewPager'");
    target.contentLayout = finder.castView(finder.findRequiredView(source, R.id.content_frame_layout, "field 'contentLayout'"), R.id.content_frame_layout, "field 'contentLayout'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends MyShelfFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding works once: the target is dropped after its four view fields are cleared, so a
      // second call finds null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.tabsRecyclerView = null;
      target.contentViewPager = null;
      target.contentLayout = null;
      target.toolbar = null;
      target = null;
    }
  }
}
