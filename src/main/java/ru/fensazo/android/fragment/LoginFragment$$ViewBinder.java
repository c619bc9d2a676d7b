/*
 * Butter Knife binder for LoginFragment: bind looks up every required view in the source, casts it
 * into the matching public field of the target, and for clickable views attaches a debouncing
 * listener that calls the target's handler method. Each clickable view is also recorded in an
 * InnerUnbinder, which bind returns to the caller. Calling unbind on that object nulls the
 * target's view fields and detaches the recorded listeners; a second call throws. Every lookup is
 * required, so bind only succeeds once the layout holding all these ids exists.
 */
package ru.fensazo.android.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.fensazo.android.R;

/**
 * Generic over T so any LoginFragment subclass is bound with the same field and handler wiring.
 */
public class LoginFragment$$ViewBinder<T extends ru.fensazo.android.fragment.LoginFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is made before any lookup so each clickable view can be recorded in it as
        // soon as it is found; if a later required lookup fails, the fields already set stay set.
        ru.fensazo.android.fragment.LoginFragment$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
        // findRequiredView fails when the id is absent and castView fails when the view's type
        // does not match the field; the quoted description names the field in that failure. Views
        // with no click handler, like this one, go straight into the field and are not recorded in
        // the unbinder.
        target.loginBackgroundImage = finder.castView(finder.findRequiredView(source, R.id.login_background, "field 'loginBackgroundImage'"), R.id.login_background, "field 'loginBackgroundImage'");
        // One lookup serves both the field and the click method, so the description names both.
        View view = finder.findRequiredView(source, R.id.sign_in_button, "field 'signInButton' and method 'onSignInClick'");
        target.signInButton = finder.castView(view, R.id.sign_in_button, "field 'signInButton'");
        // Kept so clearFields can remove this listener; the matching field on the target is nulled
        // separately.
        unbinder.signInView = view;
        // The anonymous listener holds the target, so the fragment stays reachable from this view
        // until clearFields sets the listener to null.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSignInClick();
            }
        });
        view = finder.findRequiredView(source, R.id.sign_in_button_ak, "field 'signInAKButton' and method 'onSignInAKClick'");
        target.signInAKButton = finder.castView(view, R.id.sign_in_button_ak, "field 'signInAKButton'");
        unbinder.signInAKView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSignInAKClick();
            }
        });
        view = finder.findRequiredView(source, R.id.sign_in_button_ak_email, "field 'signInAKEmailButton' and method 'onSignInAKEmailClick'");
        target.signInAKEmailButton = finder.castView(view, R.id.sign_in_button_ak_email, "field 'signInAKEmailButton'");
        unbinder.signInAKEmailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSignInAKEmailClick();
            }
        });
        view = finder.findRequiredView(source, R.id.login_header, "field 'header' and method 'onSkipAuth'");
        target.header = finder.castView(view, R.id.login_header, "field 'header'");
        unbinder.headerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSkipAuth();
            }
        });
        view = finder.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackClick'");
        target.backButton = finder.castView(view, R.id.back_button, "field 'backButton'");
        unbinder.backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackClick();
            }
        });
        view = finder.findRequiredView(source, R.id.terms_text_view, "field 'termsView' and method 'onTermsClick'");
        target.termsView = finder.castView(view, R.id.terms_text_view, "field 'termsView'");
        unbinder.termsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTermsClick();
            }
        });
        // The email and password inputs and their layouts get fields but no click listener.
        target.emailInput = finder.castView(finder.findRequiredView(source, R.id.email_edit_text, "field 'emailInput'"), R.id.email_edit_text, "field 'emailInput'");
        target.emailInputLayout = finder.castView(finder.findRequiredView(source, R.id.email_input_layout, "field 'emailInputLayout'"), R.id.email_input_layout, "field 'emailInputLayout'");
        target.passwordInput = finder.castView(finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordInput'"), R.id.password_edit_text, "field 'passwordInput'");
        target.passwordInputLayout = finder.castView(finder.findRequiredView(source, R.id.password_input_layout, "field 'passwordInputLayout'"), R.id.password_input_layout, "field 'passwordInputLayout'");
        view = finder.findRequiredView(source, R.id.forgot_pass_text, "field 'forgotPassText' and method 'onForgotPassText'");
        target.forgotPassText = finder.castView(view, R.id.forgot_pass_text, "field 'forgotPassText'");
        unbinder.forgotPassView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onForgotPassText();
            }
        });
        target.loginRegisterBottomText = finder.castView(finder.findRequiredView(source, R.id.register_text, "field 'loginRegisterBottomText'"), R.id.register_text, "field 'loginRegisterBottomText'");
        view = finder.findRequiredView(source, R.id.help_button, "field 'helpButton' and method 'onHelpClick'");
        target.helpButton = finder.castView(view, R.id.help_button, "field 'helpButton'");
        unbinder.helpButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onHelpClick();
            }
        });
        target.loginButtonView = finder.castView(finder.findRequiredView(source, R.id.login_button_view, "field 'loginButtonView'"), R.id.login_button_view, "field 'loginButtonView'");
        target.loginButton = finder.castView(finder.findRequiredView(source, R.id.login_button, "field 'loginButton'"), R.id.login_button, "field 'loginButton'");
        target.ccpInput = finder.castView(finder.findRequiredView(source, R.id.ccp, "field 'ccpInput'"), R.id.ccp, "field 'ccpInput'");
        // This view has a click method but no field, so it is stored only in the unbinder;
        // clearFields removes its listener and has no target field to null.
        view = finder.findRequiredView(source, R.id.registrate_button, "method 'onRegisterClick'");
        unbinder.registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRegisterClick();
            }
        });
        // The caller keeps this object to undo every binding later through unbind.
        return unbinder;
    }

    /**
     * Separate factory so a subclass binder can supply its own InnerUnbinder subclass, for example
     * one whose clearFields also clears extra fields.
     */
    public ru.fensazo.android.fragment.LoginFragment$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the target and each view that received a click listener, so the listeners can be
     * removed even after the target's own fields are nulled.
     */
    protected static class InnerUnbinder<T extends ru.fensazo.android.fragment.LoginFragment> implements Unbinder {
        /**
         * Set to null by unbind; a null target marks the bindings as cleared.
         */
        public T target;

        public View signInView;

        public View signInAKView;

        public View signInAKEmailView;

        public View headerView;

        public View backButtonView;

        public View termsView;

        public View forgotPassView;

        public View helpButtonView;

        public View registerView;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            T target = this.target;
            // Guards against a second unbind, which would otherwise pass a null target into
            // clearFields.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            // Fields are cleared before target is nulled, so clearFields receives the live
            // fragment.
            clearFields(target);
            this.target = null;
        }

        /**
         * Nulls every view field that bind set on the target and sets each recorded view's
         * listener to null, so no later click reaches the fragment. The view references held in
         * this object are left as they are.
         */
        public void clearFields(T target) {
            target.loginBackgroundImage = null;
            signInView.setOnClickListener(null);
            target.signInButton = null;
            signInAKView.setOnClickListener(null);
            target.signInAKButton = null;
            signInAKEmailView.setOnClickListener(null);
            target.signInAKEmailButton = null;
            headerView.setOnClickListener(null);
            target.header = null;
            backButtonView.setOnClickListener(null);
            target.backButton = null;
            termsView.setOnClickListener(null);
            target.termsView = null;
            target.emailInput = null;
            target.emailInputLayout = null;
            target.passwordInput = null;
            target.passwordInputLayout = null;
            forgotPassView.setOnClickListener(null);
            target.forgotPassText = null;
            target.loginRegisterBottomText = null;
            helpButtonView.setOnClickListener(null);
            target.helpButton = null;
            target.loginButtonView = null;
            target.loginButton = null;
            target.ccpInput = null;
            // Only the listener is cleared for the register view, because the fragment has no
            // field for it.
            registerView.setOnClickListener(null);
        }
    }
}
