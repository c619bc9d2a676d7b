// Stand-in for Facebook Account Kit's UIManager (com.facebook.accountkit.ui), not served on Maven
// Central: the look of the sign-in screen.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public interface UIManager extends Serializable {
}
