/*
 * Connects each view field of a ReaderFragment to its view in the layout by id, casting it to the
 * field's type, and routes clicks on the article-mode and text-to-speech buttons to the fragment's
 * toggle methods. bind fills the fields and returns an InnerUnbinder that holds the target and the
 * two clickable views. A later unbind detaches those two click listeners and nulls every field
 * again. The unbinder can run only once per bind.
 */
package ru.fensazo.android.fragment.reader;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public final class ReaderFragment$$ViewBinder<T extends ReaderFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup so it can record each clickable view as soon as
    // that view is found.
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    // Every lookup is a required one; the description text names the field, and the method where
    // one exists, for the error reported when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.article_mode_back, "field 'articleModeBack'");
    target.articleModeBack = view;
    view = finder.findRequiredView(source, R.id.article_mode, "field 'articleMode' and method 'toggleArticleMode'");
    target.articleMode = finder.castView(view, R.id.article_mode, "field 'articleMode'");
    // Kept on the unbinder rather than read back from the target, so unbind can still reach the
    // view to remove its listener.
    unbinder.articleModeView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap toggles article mode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleArticleMode();
      }
    });
    view = finder.findRequiredView(source, R.id.tts_mode, "field 'ttsMode' and method 'toggleTTSMode'");
    target.ttsMode = finder.castView(view, R.id.tts_mode, "field 'ttsMode'");
    unbinder.ttsModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleTTSMode();
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'bottomToolbarLayout'");
    target.bottomToolbarLayout = finder.castView(view, R.id.drawer_layout, "field 'bottomToolbarLayout'");
    view = finder.findRequiredView(source, R.id.bottom_drawer, "field 'bottomToolbarPanel'");
    target.bottomToolbarPanel = view;
    view = finder.findRequiredView(source, R.id.previews, "field 'previews'");
    target.previews = finder.castView(view, R.id.previews, "field 'previews'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.expand, "field 'expand'");
    target.expand = finder.castView(view, R.id.expand, "field 'expand'");
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'leftDrawer'");
    target.leftDrawer = finder.castView(view, R.id.left_drawer, "field 'leftDrawer'");
    view = finder.findRequiredView(source, R.id.drawer_list, "field 'tocList'");
    target.tocList = finder.castView(view, R.id.drawer_list, "field 'tocList'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    return unbinder;
  }

  protected static final class InnerUnbinder<T extends ReaderFragment> implements Unbinder {
    public T target;

    public View articleModeView;

    public View ttsModeView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind nulls target as its last step, so a second call lands here and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.articleModeBack = null;
      // Removing the listener drops the anonymous listener's reference to the fragment held by the
      // view.
      articleModeView.setOnClickListener(null);
      target.articleMode = null;
      ttsModeView.setOnClickListener(null);
      target.ttsMode = null;
      target.bottomToolbarLayout = null;
      target.bottomToolbarPanel = null;
      target.previews = null;
      target.indicator = null;
      target.expand = null;
      target.leftDrawer = null;
      target.tocList = null;
      target.pager = null;
      this.target = null;
    }
  }
}
