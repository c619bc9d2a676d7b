/*
 * Login and registration screen offering password sign-in, Account Kit phone or email sign-in,
 * Facebook sign-in and a guest path into the app. Each sign-in path sends a credential to
 * FensazoApi, saves the returned token and app id, resets the API client and then calls
 * fetchProfileAndNavigate. That method loads the profile and interests and opens either
 * MainActivity or CategoriesFragment. The view fields come from the Butter Knife binder;
 * callbackManager is created in onViewCreated and receives every activity result. Register mode,
 * read from the arguments, changes only texts, visibility and analytics labels.
 */
package ru.fensazo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.SkinManager;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.fcm.FCMAPI;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.InterestingCategoriesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.SendPasswordResponse;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.settings.ApiSettings;
import ru.fensazo.android.view.CustomEditText;

/**
 * Extends BaseFragment, whose executeCall, showProgress and hideProgress drive every network
 * request made here.
 */
public class LoginFragment extends BaseFragment implements CategoriesFragment.Callback {

    /**
     * Request code passed to startActivityForResult by both Account Kit flows and matched in
     * onActivityResult to pick out their results.
     */
    public static int REQUEST_CODE_ACCOUNT_KIT = 99;
    /**
     * Not assigned anywhere in this class after its initial false; when true, signIn skips the
     * empty-email message, the baseUrl prefix, the password and the auth_error message.
     */
    public boolean accountKitLogin = false;
    /**
     * Preference key for the phone country code that onResume applies to the country picker.
     */
    public static String selectedCountryKey = "SELECTED_COUNTRY";
    /**
     * Preference key whose stored value forms the prefix of the per-user first-entry flag in
     * fetchProfileAndNavigate.
     */
    public static String selectedCountryNameCodeKey = "SELECTED_COUNTRY_NAME_CODE";

    @BindView(R.id.back_button)
    public TextView backButton;

    @BindView(R.id.email_edit_text)
    public CustomEditText emailInput;

    @BindView(R.id.email_input_layout)
    public TextInputLayout emailInputLayout;

    @BindView(R.id.password_edit_text)
    public CustomEditText passwordInput;

    @BindView(R.id.password_input_layout)
    public TextInputLayout passwordInputLayout;

    @BindView(R.id.login_header)
    public TextView header;

    @BindView(R.id.terms_text_view)
    public TextView termsView;

    @BindView(R.id.sign_in_button)
    public Button signInButton;

    @BindView(R.id.forgot_pass_text)
    public TextView forgotPassText;

    @BindView(R.id.help_button)
    public ImageView helpButton;

    @BindView(R.id.sign_in_button_ak)
    public Button signInAKButton;

    @BindView(R.id.sign_in_button_ak_email)
    public Button signInAKEmailButton;

    @BindView(R.id.register_text)
    public TextView loginRegisterBottomText;

    @BindView(R.id.login_background)
    public ImageView loginBackgroundImage;

    @BindView(R.id.login_button_view)
    public CardView loginButtonView;

    @BindView(R.id.login_button)
    public LoginButton loginButton;

    @BindView(R.id.ccp)
    public CountryCodePicker ccpInput;

    /**
     * Created in onViewCreated and fed every activity result, so the callback registered on the
     * LoginButton is reached.
     */
    public CallbackManager callbackManager;
    /**
     * Not set in this class; when non-null, onVisibilityChanged puts both values back into the
     * fields with the email_busy error and then clears them.
     */
    public String pendingEmail;
    public String pendingPassword;

    /**
     * String resource id used as the analytics screen id, both for trackScreenById and as the
     * first argument of trackScreen.
     */
    public int analyticsScreenId = R.string.analytic_screen_authorizationscreen;

    /**
     * Reads the isRegister flag from the arguments; no arguments or no flag means login mode.
     */
    public boolean isRegisterMode() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("isRegister", false);
    }

    /**
     * Creates and attaches an arguments bundle when none exists, so isRegisterMode can read the
     * flag later; the put after setArguments still lands in the attached bundle because it is the
     * same object.
     */
    public void setRegisterMode(boolean value) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putBoolean("isRegister", value);
    }

    @OnClick(R.id.back_button)
    public void onBackClick() {
        getActivity().onBackPressed();
    }

    /**
     * Calls AndroidUtils.logout with a null activity and returns false; this same method is passed
     * as the back callback of the CategoriesFragment shown from fetchProfileAndNavigate.
     */
    @Override
    public boolean canGoBack() {
        AndroidUtils.logout((Activity)null);
        return false;
    }

    /**
     * Starts a category refresh whichever way initFromCache answers; success is ignored and a
     * failure shows its message as a short toast.
     */
    public final void loadCategories() {
        if (CategoryObject.initFromCache()) {
            CategoryObject.refreshAll(this, new DownloadManager.Callback<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onError(Throwable tr) {
                    Toast.makeText(getActivity(), tr.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            CategoryObject.refreshAll(this, new DownloadManager.Callback<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onError(Throwable tr) {
                    Toast.makeText(getActivity(), tr.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Password reset: clears both errors, checks connectivity and a non-empty email, then sends
     * baseUrl joined with the typed text.
     */
    @OnClick(R.id.forgot_pass_text)
    public void onForgotPassText() {
        emailInput.setError("");
        passwordInput.setError("");

        // The no-connection message goes on the password field even though the request concerns
        // the email.
        if (!Connectivity.isNetworkAvailable()) {
            passwordInput.setError(R.string.no_connection);
            return;
        }
        if (emailInput == null) {
            return;
        }
        String email = emailInput.getText().toString();
        if (email.isEmpty()) {
            emailInput.setError(R.string.enter_valid_email);
            return;
        }
        emailInput.setError("");

        // Same prefixing as signIn: the server receives ApiSettings.baseUrl followed by exactly
        // what was typed.
        final String fullEmail = ApiSettings.baseUrl + email;
        showProgress();
        executeCall(FensazoApi.getApiInterface().sendPassword(fullEmail), new FragmentResponseCallback<SendPasswordResponse>(this) {
            @Override
            public void onSuccess(SendPasswordResponse response) {
                // Only a non-null response with sent true counts as success; a false flag is
                // handled the same way as an error.
                if (response != null && response.sent) {
                    hideProgress();
                    String emailPattern = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
                    Pattern pattern = Pattern.compile(emailPattern);
                    Matcher matcher = pattern.matcher(fullEmail);
                    boolean matchFound = matcher.matches();
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogLayout = inflater.inflate((matchFound ? R.layout.forgot_pass_email_ok_dialog : R.layout.forgot_pass_ok_dialog), null);
                    alert.setView(dialogLayout);
                    final AlertDialog dialog = alert.show();
                    TextView ok_button = dialogLayout.findViewById(R.id.ok);
                    ok_button.setOnClickListener((View view) -> dialog.hide());
                } else {
                    // Any exception from hiding progress or setting the error is logged with tag
                    // Error and swallowed.
                    try {
                        hideProgress();
                        emailInput.setError(R.string.auth_incorrect);
                    } catch (Exception e) {
                        Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    hideProgress();
                    emailInput.setError(R.string.auth_incorrect);
                } catch (Exception e) {
                    Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
                }
            }
        });
    }

    /**
     * Reuses a cached Account Kit token if one exists; otherwise opens the phone Account Kit flow,
     * whose result comes back through onActivityResult.
     */
    @OnClick(R.id.sign_in_button_ak)
    public void onSignInAKClick() {
        AccessToken accessToken = AccountKit.getCurrentAccessToken();
        if (accessToken != null) {
            loginWithToken(accessToken.getToken());
        } else {
            startPhoneAccountKit(null);
        }
    }

    /**
     * Same as onSignInAKClick, but starts the email flow when no token is cached.
     */
    @OnClick(R.id.sign_in_button_ak_email)
    public void onSignInAKEmailClick() {
        AccessToken accessToken = AccountKit.getCurrentAccessToken();
        if (accessToken != null) {
            loginWithToken(accessToken.getToken());
        } else {
            startEmailAccountKit(null);
        }
    }

    /**
     * Exchanges an Account Kit token for an app token. On success the app token and its app id are
     * saved, the API client is reset so later calls use them, and fetchProfileAndNavigate decides
     * where to go next.
     */
    public void loginWithToken(String ak_token) {
        showProgress();
        executeCall(FensazoApi.getApiInterface().bindAccountKit(ak_token), new FragmentResponseCallback<FensazoTokenObject>(this) {
            @Override
            public void onSuccess(FensazoTokenObject response) {
                FensazoProfileObject.skipAuth = false;
                SharedPreferencesAPI.putBoolean("FIRST_ENTER", true);

                // The app id is read after save, so the stored id comes from the new token.
                FensazoTokenObject.save(response);
                SharedPreferencesAPI.putInt("API_APP_ID", FensazoTokenObject.getAppId());

                FensazoApi.reset();
                AndroidUtils.hideKeyboard(getActivity());

                fetchProfileAndNavigate(LoginFragment.this, null);
            }

            @Override
            public void onError(int code, String message) {
                try {
                    // Codes 5 and 498 show auth_error, 1007 opens a yes/no dialog, and any other
                    // code shows unknown_error; in every branch the Facebook session is then
                    // logged out.
                    if ((code == 5) || (code == 498)) {
                        passwordInput.setError(R.string.auth_error);
                        hideProgress();
                    } else if (code == 1007) {
                        //Its Time to show AlertDialog
                        hideProgress();
                        new AlertDialog.Builder(getBaseActivity())
                            .setMessage(R.string.modal_user_need_regitered)
                            .setPositiveButton(R.string.yes,
                                (dialog, which) -> {
                                    Toast.makeText(getContext(), "Here, open the link with registration in the mobile browser.", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                })
                            .setNegativeButton(R.string.no,
                                (dialog, which) -> dialog.dismiss())
                            .create().show();
                    } else {
                        hideProgress();
                        passwordInput.setError(R.string.unknown_error);
                    }

                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
                }
            }

            // Overridden to do nothing, so the base callback's release step does not run for this
            // request.
            @Override
            public void releaseUi() {

            }
        });
    }

    /**
     * Clears both errors before signIn validates, so only this attempt's messages show.
     */
    @OnClick(R.id.sign_in_button)
    public void onSignInClick() {
        emailInput.setError("");
        passwordInput.setError("");
        signIn(true);
    }

    /**
     * Validates and sends the password login. With showErrors false, empty fields are not checked
     * and are sent as they are. The sign-in button is disabled from the request until releaseUi
     * re-enables it.
     */
    public void signIn(boolean showErrors) {
        if (!Connectivity.isNetworkAvailable()) {
            passwordInput.setError(R.string.no_connection);
            return;
        }
        // email stays empty if the view field is null, and it is then still prefixed below.
        String email = "";
        if (emailInput != null) {
            email = emailInput.getText().toString();
            if (showErrors) {
                if (email.isEmpty()) {
                    // With accountKitLogin set, an empty email aborts without any message.
                    if (!accountKitLogin) emailInput.setError(R.string.enter_valid_email);
                    return;
                } else {
                    emailInput.setError("");
                }
            }
        }

        // The prefix is added after validation, so the empty check sees only what the user typed.
        if (!accountKitLogin) {
            email = ApiSettings.baseUrl + email;
        }

        String password = "";
        if (passwordInput != null) {
            // Under accountKitLogin the password is never read, and an empty one is sent.
            if (!accountKitLogin) {
                password = passwordInput.getText().toString();
                if (showErrors) {
                    if (password.isEmpty()) {
                        passwordInput.setError(R.string.enter_pass);
                        return;
                    } else {
                        passwordInput.setError("");
                    }
                }
            }
        }

        // Disabled only after every check has passed, so an early return leaves the button usable.
        signInButton.setEnabled(false);
        // The stored app id is removed before the request, and FensazoApi.reset() runs after it. The
        // sign-in call is then built without the old id. On success a new id is stored and
        // reset() runs again.
        SharedPreferencesAPI.remove("API_APP_ID");
        FensazoApi.reset();

        showProgress();
        executeCall(FensazoApi.getApiInterface().login(email, password), new FragmentResponseCallback<FensazoTokenObject>(this) {
            @Override
            public void onSuccess(FensazoTokenObject response) {
                FensazoProfileObject.skipAuth = false;
                SharedPreferencesAPI.putBoolean("FIRST_ENTER", true);

                FensazoTokenObject.save(response);
                SharedPreferencesAPI.putInt("API_APP_ID", FensazoTokenObject.getAppId());

                // Unlike the token and Facebook paths, password login also calls resetAnalytics()
                // and reloads categories before the profile is fetched.
                BaseFensazoApp.resetAnalytics();
                FensazoApi.reset();

                loadCategories();

                AndroidUtils.hideKeyboard(getActivity());

                fetchProfileAndNavigate(LoginFragment.this, null);
            }

            // Same code mapping as loginWithToken, except auth_error is skipped under
            // accountKitLogin and the Facebook session is not logged out here.
            @Override
            public void onError(int code, String message) {
                try {
                    if ((code == 5) || (code == 498)) {
                        if (!accountKitLogin) {
                            if (passwordInput != null) {
                                passwordInput.setError(R.string.auth_error);
                            }
                        }
                        hideProgress();
                    } else if (code == 1007) {
                        //Its Time to show AlertDialog
                        hideProgress();
                        new AlertDialog.Builder(getBaseActivity())
                            .setMessage(R.string.modal_user_need_regitered)
                            .setPositiveButton(R.string.yes,
                                (dialog, which) -> {
                                    Toast.makeText(getContext(), "Here, open the link with registration in the mobile browser.", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                })
                            .setNegativeButton(R.string.no,
                                (dialog, which) -> dialog.dismiss())
                            .create().show();
                    } else {
                        hideProgress();
                        if (passwordInput != null) {
                            passwordInput.setError(R.string.unknown_error);
                        }
                    }
                } catch (Exception e) {
                    Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
                }
            }

            // Re-enables the button that was disabled before the request.
            @Override
            public void releaseUi() {
                try {
                    signInButton.setEnabled(true);
                } catch (Exception e) {
                    Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
                }
            }
        });
    }

    /**
     * Guest entry: needs a connection, refreshes the push token and categories, then on success
     * sets FIRST_ENTER, calls FensazoProfileObject.save(true) and opens MainActivity.
     */
    @OnClick(R.id.login_header)
    public void onSkipAuth() {
        if (!Connectivity.isNetworkAvailable()) {
            IssueFragment.showNoConnection(this);
            return;
        }

        FCMAPI.refreshPushToken(true);
        CategoryObject.refreshAll(this, new DownloadManager.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                SharedPreferencesAPI.putBoolean("FIRST_ENTER", true);
                FensazoProfileObject.save(true);
                AndroidUtils.noOp();
                startMainActivity(getActivity());
            }

            // Only a failure while offline is reported, with a dialog whose OK finishes the
            // activity; other failures show nothing.
            @Override
            public void onError(Throwable tr) {
                try {
                    if (!Connectivity.isNetworkAvailable()) {
                        hideProgress();
                        new AlertDialog.Builder(getActivity(), R.style.LightAlertDialogStyle)
                            .setMessage(R.string.no_connection)
                            .setPositiveButton(R.string.ok, (d, i) -> getActivity().finish())
                            .show();
                    }
                } catch (Exception e) {
                    Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
                }
            }
        });
    }

    /**
     * Opens the help page in a BrowserFragment and passes the picker's country name code as a
     * query parameter.
     */
    @OnClick(R.id.help_button)
    public void onHelpClick() {
        BrowserFragment fragment = new BrowserFragment();
        try {
            fragment.setTitleAndUrl(getString(R.string.help_menu_text), "http://magazines.example/loginhelp_mobile.php?countryCode=" + ccpInput.getSelectedCountryNameCode());
        } catch (Exception e) {
            // If reading the picker throws, the page opens without the country parameter.
            fragment.setTitleAndUrl(getString(R.string.help_menu_text), "http://magazines.example/loginhelp_mobile.php");
        }
        AndroidUtils.addFragment(getActivity(), fragment);
    }

    /**
     * Same pattern as onHelpClick for the registration page, the only one of the three pages built
     * over https.
     */
    @OnClick(R.id.registrate_button)
    public void onRegisterClick() {
        BrowserFragment fragment = new BrowserFragment();
        try {
            fragment.setTitleAndUrl(getResources().getString(R.string.register_header), "https://magazines.example/registro.php?countryCode=" + ccpInput.getSelectedCountryNameCode());
        } catch (Exception e) {
            fragment.setTitleAndUrl(getResources().getString(R.string.register_header), "https://magazines.example/registro.php");
        }
        AndroidUtils.addFragment(getActivity(), fragment);
    }

    /**
     * Same pattern as onHelpClick for the terms page.
     */
    @OnClick(R.id.terms_text_view)
    public void onTermsClick() {
        BrowserFragment fragment = new BrowserFragment();
        try {
            fragment.setTitleAndUrl(getString(R.string.terms_and_conditions), "http://magazines.example/terminos_mobile.php?countryCode=" + ccpInput.getSelectedCountryNameCode());
        } catch (Exception e) {
            fragment.setTitleAndUrl(getString(R.string.terms_and_conditions), "http://magazines.example/terminos_mobile.php");
        }
        AndroidUtils.addFragment(getActivity(), fragment);
    }

    /**
     * Called by the clickable span built in onViewCreated.
     */
    public void onTermsLinkClick() {
    }

    /**
     * Tracks the screen with a register or login label chosen from the arguments.
     */
    @Override
    public void onFirstShow() {
        if (isRegisterMode()) getAnalyticsStrategy().trackScreen(analyticsScreenId, "register");
        else getAnalyticsStrategy().trackScreen(analyticsScreenId, "login");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login;
    }

    /**
     * Sets up the visual state: a random background, the terms text with its styled span, input
     * layouts and tints, register-mode texts, and the Facebook LoginButton callback.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        BaseFensazoApp.getAnalyticsStrategy().trackScreenById(analyticsScreenId);

        String termsAndConditionsFullString = getResources().getString(R.string.terms_and_conditions_full);
        String termsAndConditionsClickableString = getResources().getString(R.string.terms_and_conditions_clickable);

        Random random = new Random();
        // nextInt(4) gives 0 to 3, so backgroundId is 1 to 4; for example 2 becomes 3 and picks
        // walkthrough_bg_3. The last case needs no break because nothing follows it.
        int backgroundId = random.nextInt(4) + 1;
        int randomBackground = R.drawable.login_bg;
        switch (backgroundId) {
            case 1: {
                randomBackground = R.drawable.walkthrough_bg_1;
                break;
            }
            case 2: {
                randomBackground = R.drawable.walkthrough_bg_2;
                break;
            }
            case 3: {
                randomBackground = R.drawable.walkthrough_bg_3;
                break;
            }
            case 4: {
                randomBackground = R.drawable.login_bg;
            }
        }
        loginBackgroundImage.setImageResource(randomBackground);

        SpannableString termsSpannableString = new SpannableString(termsAndConditionsFullString);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                onTermsLinkClick();
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setUnderlineText(false);
            }
        };
        try {
            // If the clickable text is not found, indexOf gives -1, setSpan throws, the catch
            // prints the exception and the terms show as plain text. Example: full 'I accept the
            // Terms' and clickable 'Terms' give startPos 13, so the span covers 13 to 18.
            int startPos = termsAndConditionsFullString.indexOf(termsAndConditionsClickableString);
            termsSpannableString.setSpan(clickableSpan, startPos, startPos + termsAndConditionsClickableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int transparentWhiteColor = getResources().getColor(R.color.transparent_white);
            // The colour runs from the clickable text to the end of the full string, not only over
            // the clickable part.
            termsSpannableString.setSpan(new ForegroundColorSpan(transparentWhiteColor), startPos, termsAndConditionsFullString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        termsView.setText(termsSpannableString);

        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());

        emailInput.setInputLayout(emailInputLayout);
        passwordInput.setInputLayout(passwordInputLayout);

        passwordInput.setHint(getString(R.string.password));

        // mutate gives each background its own drawable state, so the white tint does not spread
        // to other views sharing that drawable.
        emailInput.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        passwordInput.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // Register mode changes only texts and hides the forgot-password link; the sign-in button
        // still runs the same login request.
        if (isRegisterMode()) {
            header.setText(getString(R.string.register_header));
            forgotPassText.setVisibility(View.INVISIBLE);
            loginRegisterBottomText.setAllCaps(false);
            loginRegisterBottomText.setText(Html.fromHtml(getString(R.string.got_acc_login)));
            signInButton.setText(R.string.register);
        } else {
            loginRegisterBottomText.setAllCaps(true);
            loginRegisterBottomText.setTextColor(ContextCompat.getColor(getActivity(), R.color.button_green));
        }

        loginButton = v.findViewById(R.id.login_button);
        // Email permission is requested because handleFacebookResult stops with an error dialog
        // when the profile has no email.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        // If using in a fragment
        loginButton.setFragment(this);
        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        // Only success leads anywhere; cancel is ignored, and an error logs the Facebook session
        // out and swallows any exception from that.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookResult(loginResult);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                }
            }
        });

        // The picker is hidden but is still read by onResume and by the help, register and terms
        // handlers.
        ccpInput.setVisibility(View.GONE);

        boolean autologin = (boolean) getArgument("autologin");
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Restores the saved phone country code, with 54 as the default argument; failures are
            // only logged.
            ccpInput.setCountryForPhoneCode(SharedPreferencesAPI.getInt(selectedCountryKey, 54));
        } catch (Exception e) {
            Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
        }
    }

    /**
     * CLEAR_TOP removes activities above an existing MainActivity in its task, and finishing the
     * calling activity means back does not return to it.
     */
    public static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Runs only when no app token is held; otherwise the Facebook result is ignored. Requests id,
     * email and name from the Graph API and, if an email comes back, exchanges the Facebook access
     * token for an app token.
     */
    public final void handleFacebookResult(final LoginResult loginResult) {
        if (FensazoTokenObject.getInstance() == null) {
            GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                (object, response) -> {
                    // A null object and a missing email field both throw here, and both end as a
                    // null email.
                    String email;
                    try {
                        email = object.getString("email");
                    } catch (Exception e) {
                        e.printStackTrace();
                        email = null;
                    }

                    // Without an email the user sees a permission dialog whose OK logs out of
                    // Facebook and hides the dialog.
                    if (email == null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogLayout = inflater.inflate(R.layout.fb_login_email_permission_error, null);
                        alert.setView(dialogLayout);
                        final AlertDialog dialog = alert.show();
                        TextView ok_button = dialogLayout.findViewById(R.id.ok);
                        ok_button.setOnClickListener((View v) -> {
                            LoginManager.getInstance().logOut();
                            dialog.hide();
                        });

                        return;
                    }

                    showProgress();
                    // Inside the lambda, this still means the fragment, so the callback is tied to
                    // LoginFragment. The server receives the Facebook token, not the email.
                    executeCall(FensazoApi.getApiInterface().bindFacebook(loginResult.getAccessToken().getToken()), new FragmentResponseCallback<FensazoTokenObject>(this) {
                        @Override
                        public void onSuccess(FensazoTokenObject response) {
                            FensazoProfileObject.skipAuth = false;
                            SharedPreferencesAPI.putBoolean("FIRST_ENTER", true);

                            FensazoTokenObject.save(response);
                            SharedPreferencesAPI.putInt("API_APP_ID", FensazoTokenObject.getAppId());

                            FensazoApi.reset();
                            AndroidUtils.hideKeyboard(LoginFragment.this.getActivity());

                            fetchProfileAndNavigate(LoginFragment.this, null);
                        }

                        // Same error mapping as loginWithToken, ending with a Facebook logout.
                        @Override
                        public void onError(int code, String message) {
                            try {
                                if ((code == 5) || (code == 498)) {
                                    LoginFragment.this.passwordInput.setError(R.string.auth_error);
                                    LoginFragment.this.hideProgress();
                                } else if (code == 1007) {
                                    //Its Time to show AlertDialog
                                    LoginFragment.this.hideProgress();
                                    new AlertDialog.Builder(LoginFragment.this.getBaseActivity())
                                        .setMessage(R.string.modal_user_need_regitered)
                                        .setPositiveButton(R.string.yes,
                                            (dialog, which) -> {
                                                Toast.makeText(LoginFragment.this.getContext(), "Here, open the link with registration in the mobile browser.", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            })
                                        .setNegativeButton(R.string.no,
                                            (dialog, which) -> dialog.dismiss())
                                        .create().show();
                                } else {
                                    LoginFragment.this.hideProgress();
                                    LoginFragment.this.passwordInput.setError(R.string.unknown_error);
                                }

                                LoginManager.getInstance().logOut();
                            } catch (Exception e) {
                                Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
                            }
                        }

                        @Override
                        public void releaseUi() {
                            try {
                                LoginFragment.this.signInButton.setEnabled(true);
                            } catch (Exception e) {
                                Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
                            }
                        }
                    });
                });

            // The fields list limits the reply to id, email and name; the callback reads only
            // email.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,email,name"); /* request more params */
            request.setParameters(parameters);
            // executeAsync returns at once; the callback runs when the Graph reply arrives.
            request.executeAsync();
        }
    }

    /**
     * Launches Account Kit for email sign-in with a token response and a skin using the highlight
     * colour and a randomly chosen background; the result arrives in onActivityResult under
     * REQUEST_CODE_ACCOUNT_KIT.
     */
    public void startEmailAccountKit(View view) {
        // Init facebook account kit
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
            new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.EMAIL,
                AccountKitActivity.ResponseType.TOKEN);

        Random random = new Random();
        // A separate draw from the one in onViewCreated, so the Account Kit background may differ
        // from the login screen's.
        int backgroundId = random.nextInt(4) + 1;
        int randomBackground = R.drawable.login_bg;
        switch (backgroundId) {
            case 1: {
                randomBackground = R.drawable.walkthrough_bg_1;
                break;
            }
            case 2: {
                randomBackground = R.drawable.walkthrough_bg_2;
                break;
            }
            case 3: {
                randomBackground = R.drawable.walkthrough_bg_3;
                break;
            }
            case 4: {
                randomBackground = R.drawable.login_bg;
            }
        }

        configurationBuilder.setUIManager(new SkinManager(
            SkinManager.Skin.CONTEMPORARY,
            getResources().getColor(R.color.highlight),
            randomBackground,
            SkinManager.Tint.BLACK,
            55D));
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, REQUEST_CODE_ACCOUNT_KIT);
    }

    /**
     * Identical to startEmailAccountKit except for the phone login type.
     */
    public void startPhoneAccountKit(View view) {
        // Init facebook account kit
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
            new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE,
                AccountKitActivity.ResponseType.TOKEN);

        Random random = new Random();
        int backgroundId = random.nextInt(4) + 1;
        int randomBackground = R.drawable.login_bg;
        switch (backgroundId) {
            case 1: {
                randomBackground = R.drawable.walkthrough_bg_1;
                break;
            }
            case 2: {
                randomBackground = R.drawable.walkthrough_bg_2;
                break;
            }
            case 3: {
                randomBackground = R.drawable.walkthrough_bg_3;
                break;
            }
            case 4: {
                randomBackground = R.drawable.login_bg;
            }
        }

        configurationBuilder.setUIManager(new SkinManager(
            SkinManager.Skin.CONTEMPORARY,
            getResources().getColor(R.color.highlight),
            randomBackground,
            SkinManager.Tint.BLACK,
            55D));
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, REQUEST_CODE_ACCOUNT_KIT);
    }

    /**
     * Handles Account Kit results, then hands every result, whatever its request code, to
     * callbackManager so the Facebook LoginButton can finish its own flow.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == REQUEST_CODE_ACCOUNT_KIT) { // confirm that this response matches your request
            AccountKitLoginResult loginResult = data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);
            // Order of checks: an error shows unknown_error and a long toast with the error type's
            // message; a cancel does nothing; otherwise the token is exchanged through
            // loginWithToken, and a missing token shows unknown_error.
            if (loginResult.getError() != null) {
                passwordInput.setError(R.string.unknown_error);
                String toastMessage = loginResult.getError().getErrorType().getMessage();
                Toast.makeText(getContext(), toastMessage, Toast.LENGTH_LONG).show();
            } else if (!loginResult.wasCancelled()) {
                if (loginResult.getAccessToken() != null) {
                    loginWithToken(loginResult.getAccessToken().getToken());
                } else {
                    passwordInput.setError(R.string.unknown_error);
                }
            }
        }

        // Forward the result to the Facebook login button
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

    /**
     * Runs on every visibility change, shown or hidden; the pending values are restored once and
     * then cleared so they are not applied twice.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);

        if (pendingEmail != null) {
            emailInput.setText(pendingEmail);
            passwordInput.setText(pendingPassword);
            emailInput.setError(R.string.email_busy);
            passwordInput.requestFocus();
            pendingEmail = null;
            pendingPassword = null;
        }
    }

    /**
     * Shared by every sign-in path, and public static so other fragments can call it with their
     * own callback. Fetches the profile with the current token; a first login opens
     * CategoriesFragment. Otherwise it loads the user's interests into the profile, then hands
     * control to completionCallback, or, when none is given, chooses between MainActivity and
     * CategoriesFragment.
     */
    public static void fetchProfileAndNavigate(final BaseFragment fragment, final DownloadManager.Callback<Void> completionCallback) {
        fragment.executeCall(FensazoApi.getApiInterface().getUserInfo(FensazoTokenObject.getCurToken()), new FragmentResponseCallback<FensazoProfileObject>(fragment) {
            @Override
            public void onSuccess(FensazoProfileObject response) {
                FensazoProfileObject.save(response);

                // firstLogin equal to 1 skips loading interests, adds CategoriesFragment through
                // addFragment and hides the progress here.
                if (FensazoTokenObject.getInstance().firstLogin == 1) {
                    FCMAPI.refreshPushToken(true);
                    AndroidUtils.noOp();
                    AndroidUtils.addFragment(fragment.getActivity(), new CategoriesFragment());
                    ((BaseFragment) fragment).hideProgress();
                } else {
                    // Return user interests list
                    ((BaseFragment) fragment).executeCall(FensazoApi.getApiInterface().getInterestingCategories(FensazoTokenObject.getCurToken()), new FragmentResponseCallback<InterestingCategoriesResponse>(fragment) {
                        @Override
                        public void onSuccess(InterestingCategoriesResponse response) {
                            InterestingCategoriesResponse.save(response);
                            FensazoProfileObject profileObject = FensazoProfileObject.getInstance();
                            // The interest items are set on the profile instance held by
                            // FensazoProfileObject.
                            profileObject.categories = response.getItems();

                            if (completionCallback == null) {
                                FCMAPI.refreshPushToken(true);
                                AndroidUtils.noOp();

                                // The flag key joins the stored country name code, a dash and the
                                // user id; for example code 'AR' and user 42 give 'AR-42', so the
                                // flag is kept per country and user.
                                boolean bExitAndIsFirstTime = SharedPreferencesAPI.getBoolean(SharedPreferencesAPI.getString(selectedCountryNameCodeKey) + "-" + FensazoTokenObject.getInstance().getUserId());
                                // Only a LoginFragment caller whose flag is unset takes this path;
                                // the flag is set before the request, so each key takes it at most
                                // once.
                                if ((fragment instanceof LoginFragment) && !bExitAndIsFirstTime) {
                                    SharedPreferencesAPI.putBoolean(SharedPreferencesAPI.getString(selectedCountryNameCodeKey) + "-" + FensazoTokenObject.getInstance().getUserId(), true);

                                    ((BaseFragment) fragment).executeCall(FensazoApi.getApiInterface().getInterestingCategories(FensazoTokenObject.getInstance().getToken()), new FragmentResponseCallback<InterestingCategoriesResponse>(fragment) {
                                        @Override
                                        public void releaseUi() {
                                        }

                                        @Override
                                        public void onSuccess(InterestingCategoriesResponse response) {
                                            InterestingCategoriesResponse.save(response);
                                            // A non-empty interest list goes straight to
                                            // MainActivity; a null or empty one shows
                                            // CategoriesFragment with canGoBack as its back
                                            // callback.
                                            if ((response.getItems() != null && response.getItems().size() != 0)) {
                                                startMainActivity(fragment.getActivity());
                                            } else {
                                                CategoriesFragment categoriesFragment = new CategoriesFragment();
                                                categoriesFragment.setBackCallback(true, ((LoginFragment)fragment)::canGoBack);
                                                AndroidUtils.showFragment(((BaseFragment) fragment).getBaseActivity(), categoriesFragment);
                                            }
                                        }
                                    });
                                } else {
                                    startMainActivity(fragment.getActivity());
                                }
                            } else {
                                // A caller-supplied callback gets success with null, and all
                                // navigation is left to it.
                                completionCallback.onSuccess(null);
                            }
                        }

                        @Override
                        public void releaseUi() {
                            ((BaseFragment) fragment).hideProgress();
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    ((BaseFragment) fragment).hideProgress();

                    if (completionCallback != null) {
                        // Errors are passed on only to a caller that gave a callback. On the
                        // default route the failure only hides the progress.
                        completionCallback.onError(new Exception(message));
                    }
                } catch (Exception e) {
                    Log.d("Error", e.getMessage() != null ? e.getMessage() : "no message");
                }
            }
        });
    }
}
