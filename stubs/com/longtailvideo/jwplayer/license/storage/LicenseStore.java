// Stand-in for JW Player's LicenseStore (com.longtailvideo.jwplayer, not served): keeps each product's licence expiry in preferences.
package com.longtailvideo.jwplayer.license.storage;

import android.content.Context;

public final class LicenseStore {
    public static void store(Context context, LicenseProduct product, long expires) {
        context.getSharedPreferences("jw_license", Context.MODE_PRIVATE).edit().putLong(product.name(), expires).apply();
    }
}
