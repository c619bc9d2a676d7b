/*
 * Application whose setupNetworkListener does nothing, so RemoveService is not started.
 */
package ru.fensazo.android;

import android.content.Context;

public final class FensazoApp extends BaseFensazoApp {
    @Override // ru.fensazo.android.BaseFensazoApp
    public void setupNetworkListener(Context context) {
    }
}
