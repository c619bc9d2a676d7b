/*
 * Binds the views of an IssuesFragment layout to the fragment's fields and sets click listeners
 * that call the fragment's handler methods. bind looks up each view in the given source and
 * assigns it to the target. It returns an InnerUnbinder that keeps the clickable views, so it can
 * detach their listeners after the fields are cleared. bind must come before unbind. A second
 * unbind throws.
 */
package ru.fensazo.android.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public final class IssuesFragment$$ViewBinder<T extends IssuesFragment> implements ViewBinder<T> {
  /**
   * Any required view missing from source makes the finder fail, and the quoted description names
   * the field in that failure. Fields before that point are already set, and no unbinder is
   * returned.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    // castView converts the found view to the target field's declared type, here the ViewPager.
    target.issuesPager = finder.castView(finder.findRequiredView(source, R.id.issues_lists, "field 'issuesPager'"), R.id.issues_lists, "field 'issuesPager'");
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.categories_recycler_view, "field 'recyclerView'"), R.id.categories_recycler_view, "field 'recyclerView'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    // dialog_layout is stored as a plain View without a cast, because the fragment field is typed
    // View.
    view = finder.findRequiredView(source, R.id.dialog_layout, "field 'dialogLayout' and method 'onCancelClick'");
    // The view is kept in the unbinder so unbind can clear its listener after target.dialogLayout
    // has been nulled.
    unbinder.dialogLayoutView = view;
    target.dialogLayout = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so one tap calls the handler only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.download_button, "field 'downloadButton' and method 'onDownloadClick'");
    target.downloadButton = finder.castView(view, R.id.download_button, "field 'downloadButton'");
    unbinder.downloadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDownloadClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_download_button, "field 'cancelDownloadButton' and method 'onCancelDownloadClick'");
    target.cancelDownloadButton = finder.castView(view, R.id.cancel_download_button, "field 'cancelDownloadButton'");
    unbinder.cancelDownloadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelDownloadClick();
      }
    });
    view = finder.findRequiredView(source, R.id.remove_button, "field 'removeButton' and method 'onRemoveStoredClick'");
    target.removeButton = finder.castView(view, R.id.remove_button, "field 'removeButton'");
    unbinder.removeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRemoveStoredClick();
      }
    });
    // cancel_button calls the same onCancelClick as dialog_layout, so both just hide the
    // description panel.
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'onCancelClick'");
    target.cancelButton = finder.castView(view, R.id.cancel_button, "field 'cancelButton'");
    unbinder.cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.unfavourite_button, "field 'unfavButton' and method 'onUnfavClick'");
    target.unfavButton = finder.castView(view, R.id.unfavourite_button, "field 'unfavButton'");
    unbinder.unfavButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUnfavClick();
      }
    });
    view = finder.findRequiredView(source, R.id.favourite_button, "field 'favButton' and method 'onFavClick'");
    target.favButton = finder.castView(view, R.id.favourite_button, "field 'favButton'");
    unbinder.favButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFavClick();
      }
    });
    // priceLayout and price get no click listener, so the unbinder keeps no view for them and
    // unbind only nulls the fields.
    target.priceLayout = finder.castView(finder.findRequiredView(source, R.id.price_layout, "field 'priceLayout'"), R.id.price_layout, "field 'priceLayout'");
    target.price = finder.castView(finder.findRequiredView(source, R.id.price, "field 'price'"), R.id.price, "field 'price'");
    return unbinder;
  }

  /**
   * Holds the target and the seven clickable views until unbind. The public fields are written by
   * bind right after construction.
   */
  protected static final class InnerUnbinder<T extends IssuesFragment> implements Unbinder {
    public T target;

    public View dialogLayoutView;

    public View downloadButtonView;

    public View cancelDownloadButtonView;

    public View removeButtonView;

    public View cancelButtonView;

    public View unfavButtonView;

    public View favButtonView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Setting target to null at the end of unbind is what makes a repeated call fail here,
      // instead of hitting null views further down.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.issuesPager = null;
      target.recyclerView = null;
      target.toolbar = null;
      // Each listener is removed through the saved view rather than the target field, because the
      // target's view fields are nulled in the same pass.
      dialogLayoutView.setOnClickListener(null);
      target.dialogLayout = null;
      downloadButtonView.setOnClickListener(null);
      target.downloadButton = null;
      cancelDownloadButtonView.setOnClickListener(null);
      target.cancelDownloadButton = null;
      removeButtonView.setOnClickListener(null);
      target.removeButton = null;
      cancelButtonView.setOnClickListener(null);
      target.cancelButton = null;
      unfavButtonView.setOnClickListener(null);
      target.unfavButton = null;
      favButtonView.setOnClickListener(null);
      target.favButton = null;
      target.priceLayout = null;
      target.price = null;
      target = null;
    }
  }
}
