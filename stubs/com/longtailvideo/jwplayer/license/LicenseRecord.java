// Stand-in for JW Player's LicenseRecord (com.longtailvideo.jwplayer, not served): a stored licence entry.
package com.longtailvideo.jwplayer.license;

import com.longtailvideo.jwplayer.license.storage.LicenseProduct;

public interface LicenseRecord {
    LicenseProduct getProduct();

    long getExpires();
}
