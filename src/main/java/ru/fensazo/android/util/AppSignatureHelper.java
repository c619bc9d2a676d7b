/*
 * A ContextWrapper subclass whose only member passes the base context to super.
 */
package ru.fensazo.android.util;

import android.content.Context;
import android.content.ContextWrapper;

public class AppSignatureHelper extends ContextWrapper{

    public AppSignatureHelper(Context base) {
        super(base);
    }
}
