/*
 * Binds a ProfileFragment's view fields and click handlers to views looked up by resource id
 * through a Finder, and returns an unbinder that undoes the binding. bind casts each found view
 * into its field, keeps the four clickable views in an InnerUnbinder, and attaches debouncing
 * click listeners that call toggleDrawer, categoriesClick or toggleSwitch on the target. unbind
 * must run at most once after bind: it nulls the fields, clears those listeners and drops the
 * target, and a second call throws.
 */
package ru.fensazo.android.fragment;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

public final class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be stored in it as it is found,
    // which lets unbind clear their listeners later.
    InnerUnbinder unbinder = new InnerUnbinder<>(target);
    // findRequiredView fails when the id is absent from the source; the quoted text names the
    // field only for that error message and for a failed cast.
    target.interestingCatsView = finder.castView(finder.findRequiredView(source, R.id.profile_interesting_count, "field 'interestingCatsView'"), R.id.profile_interesting_count, "field 'interestingCatsView'");
    target.versionApp = finder.castView(finder.findRequiredView(source, R.id.version, "field 'versionApp'"), R.id.version, "field 'versionApp'");
    target.wifiSwitch = finder.castView(finder.findRequiredView(source, R.id.only_wifi_switch, "field 'wifiSwitch'"), R.id.only_wifi_switch, "field 'wifiSwitch'");
    target.pushNotifSwitch = finder.castView(finder.findRequiredView(source, R.id.push_notifications_switch, "field 'pushNotifSwitch'"), R.id.push_notifications_switch, "field 'pushNotifSwitch'");
    target.subscriptionStatus = finder.castView(finder.findRequiredView(source, R.id.profile_subscription_status, "field 'subscriptionStatus'"), R.id.profile_subscription_status, "field 'subscriptionStatus'");
    View view;
    // This view backs both a field and a click handler, so it is looked up once and reused for the
    // cast and the listener.
    view = finder.findRequiredView(source, R.id.profile_cancel, "field 'burger' and method 'toggleDrawer'");
    target.burger = finder.castView(view, R.id.profile_cancel, "field 'burger'");
    unbinder.burgerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleDrawer();
      }
    });
    // scrollView is declared as a plain View, so it needs no cast.
    target.scrollView = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.categories_layout, "method 'categoriesClick'");
    unbinder.categoriesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.categoriesClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_push_notifications, "method 'toggleSwitch'");
    unbinder.pushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into the ViewGroup that toggleSwitch takes. Both switch
        // rows share this handler, and toggleSwitch picks its action from the container id.
        target.toggleSwitch(finder.<ViewGroup>castParam(p0, "doClick", 0, "toggleSwitch", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.profile_only_wifi, "method 'toggleSwitch'");
    unbinder.wifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleSwitch(finder.<ViewGroup>castParam(p0, "doClick", 0, "toggleSwitch", 0));
      }
    });
    return unbinder;
  }

  /**
   * Keeps the target and every view given a listener; a null target marks the bindings as already
   * cleared.
   */
  protected static final class InnerUnbinder<T extends ProfileFragment> implements Unbinder {
    public T target;

    public View burgerView;

    public View categoriesView;

    public View pushView;

    public View wifiView;

    public InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.interestingCatsView = null;
      target.versionApp = null;
      target.wifiSwitch = null;
      target.pushNotifSwitch = null;
      target.subscriptionStatus = null;
      burgerView.setOnClickListener(null);
      target.burger = null;
      target.scrollView = null;
      categoriesView.setOnClickListener(null);
      pushView.setOnClickListener(null);
      wifiView.setOnClickListener(null);

      // Clearing target last is what makes a repeated unbind reach the exception above.
      this.target = null;
    }
  }
}
