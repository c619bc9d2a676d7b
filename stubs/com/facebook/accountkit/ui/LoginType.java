// Stand-in for Facebook Account Kit's LoginType (com.facebook.accountkit.ui), not served on Maven
// Central.
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL,
    PHONE
}
