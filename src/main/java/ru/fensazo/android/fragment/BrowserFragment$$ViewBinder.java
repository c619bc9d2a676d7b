/*
 * Binds the toolbar and embedded web view of a BrowserFragment into its public fields and returns
 * an Unbinder that sets them back to null.
 */
package ru.fensazo.android.fragment;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

// Generated code from Butter Knife. Do not modify!
public final class BrowserFragment$$ViewBinder<T extends BrowserFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> inner = new InnerUnbinder<T>(target);
    View view;
    // The lookup fails with an error naming the field when the id is absent from the source.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.webViewEmbedded, "field 'webView'");
    target.webView = finder.castView(view, R.id.webViewEmbedded, "field 'webView'");
    return inner;
  }

  protected static final class InnerUnbinder<T extends BrowserFragment> implements Unbinder {
    public T target;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding twice throws, because the first call sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.toolbar = null;
      target.webView = null;
      target = null;
    }
  }
}
