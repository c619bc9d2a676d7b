/*
 * Binds CategoriesFragment's view fields and its tick-button click handler to views found in a
 * source, and returns an unbinder that undoes this. bind looks up each required view by id, casts
 * it and assigns it to the target's public fields. It also routes taps on the tick view to
 * onTickClick through a debouncing listener. The unbinder keeps that tick view so it can detach
 * the listener later, and it can be used once: it clears the fields, removes the listener and
 * drops the target.
 */
package ru.fensazo.android.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public class CategoriesFragment$$ViewBinder<T extends CategoriesFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so the tick view can be stored on it while
    // binding.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.recyclerView = finder.castView((RecyclerView) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    target.bkgImage = finder.castView((ImageView) finder.findRequiredView(source, R.id.bkgImage, "field 'bkgImage'"), R.id.bkgImage, "field 'bkgImage'");
    View view;
    view = finder.findRequiredView(source, R.id.tick_button, "field 'tickButton' and method 'onTickClick'");
    target.tickButton = view;
    unbinder.clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTickClick();
      }
    });
    return unbinder;
  }

  /**
   * Kept as a separate public method, so a subclass that overrides it changes which unbinder bind
   * returns.
   */
  public InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends CategoriesFragment> implements Unbinder {
    public T target;
    public View clickView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled at the end of the first unbind, so a second call throws here instead of
      // clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    public void clearViews(T target) {
      target.recyclerView = null;
      target.bkgImage = null;
      // The listener is removed through the stored clickView, which stays set after tickButton is
      // nulled on the next line.
      clickView.setOnClickListener(null);
      target.tickButton = null;
    }
  }
}
