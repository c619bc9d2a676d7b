/*
 * Fills the AudioBookFragment's four view fields from a view hierarchy and returns an Unbinder
 * that clears them again. bind looks up each id with findRequiredView and casts the view to the
 * field's type, except bottomToolbarPanel, which is stored as a plain View. The returned
 * InnerUnbinder keeps the target until unbind nulls every field and drops the target, so a second
 * unbind throws IllegalStateException.
 */
package ru.fensazo.android.mediaplayer;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ru.fensazo.android.R;

public final class AudioBookFragment$$ViewBinder<T extends ru.fensazo.android.mediaplayer.AudioBookFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = new InnerUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // The field name and the id differ: bottomToolbarLayout is filled from R.id.drawer_layout.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'bottomToolbarLayout'");
    target.bottomToolbarLayout = finder.castView(view, R.id.drawer_layout, "field 'bottomToolbarLayout'");
    view = finder.findRequiredView(source, R.id.bottom_drawer, "field 'bottomToolbarPanel'");
    target.bottomToolbarPanel = view;
    view = finder.findRequiredView(source, R.id.previews, "field 'previews'");
    target.previews = finder.castView(view, R.id.previews, "field 'previews'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends ru.fensazo.android.mediaplayer.AudioBookFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.bottomToolbarLayout = null;
      target.bottomToolbarPanel = null;
      target.previews = null;
      this.target = null;
    }
  }
}
