// Stand-in for Facebook Account Kit's sign-in screen (com.facebook.accountkit.ui.AccountKitActivity),
// not served on Maven Central. Checking a phone number or an email is done by Facebook's servers,
// which are not rebuilt here: the screen reads its configuration and returns a cancelled result.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    public AccountKitConfiguration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        setResult(RESULT_CANCELED, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                new AccountKitLoginResult(null, null, true)));
        finish();
    }
}
