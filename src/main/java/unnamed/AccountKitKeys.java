package unnamed;

import com.facebook.accountkit.ui.AccountKitActivity;

/**
 * Intent extra keys of the Account Kit sign-in screen.
 */
public final class AccountKitKeys {
    public static final String ACCOUNT_KIT_CONFIGURATION = AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION;
}
