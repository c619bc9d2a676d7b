// Stand-in for Facebook Account Kit's AccountKitConfiguration (com.facebook.accountkit.ui), not
// served on Maven Central: how the sign-in screen is to ask (phone or email) and what it returns.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public class AccountKitConfiguration implements Serializable {
    public final LoginType loginType;
    public final AccountKitActivity.ResponseType responseType;
    public final UIManager uiManager;

    AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType, UIManager uiManager) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.uiManager = uiManager;
    }

    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private UIManager uiManager;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setUIManager(UIManager uiManager) {
            this.uiManager = uiManager;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, uiManager);
        }
    }
}
