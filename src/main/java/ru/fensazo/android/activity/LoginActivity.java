/*
 * Starts the login flow. On first creation it puts a WelcomeFragment into the activity_base layout
 * and passes the launching intent's "autologin" extra, which is false when absent, as that
 * fragment's argument.
 */
package ru.fensazo.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.fensazo.android.R;
import ru.fensazo.android.fragment.WelcomeFragment;
import ru.fensazo.android.util.AndroidUtils;

public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // After a recreation the fragment manager restores the existing fragment, so no second one
        // is added.
        if (savedInstanceState == null) {
            final Fragment loginFragment = new WelcomeFragment();
            final Bundle bundle = new Bundle();
            final Intent intent = getIntent();
            if (intent != null) {
                bundle.putBoolean("autologin",
                        intent.getBooleanExtra("autologin", false));
                loginFragment.setArguments(bundle);
            }
            AndroidUtils.showFragment(this, loginFragment);
        }
    }
}
