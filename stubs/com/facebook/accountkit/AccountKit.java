// Stand-in for Facebook Account Kit's entry point (com.facebook.accountkit.AccountKit), not served
// on Maven Central: keeps the current access token; logOut forgets it.
package com.facebook.accountkit;

public final class AccountKit {
    private static AccessToken currentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Called when a sign-in hands over a token, as the SDK stores it. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public static void logOut() {
        currentAccessToken = null;
    }
}
