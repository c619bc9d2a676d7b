// Stand-in for JW Player's LicenseInfo (com.longtailvideo.jwplayer, not served): the licence data the web player reported.
package com.longtailvideo.jwplayer.license;

import com.longtailvideo.jwplayer.license.storage.LicenseProduct;

public class LicenseInfo implements LicenseRecord {
    public final LicenseProduct product;
    public final String version;
    public final long expires;

    public LicenseInfo(LicenseProduct product, String version, long expires) {
        this.product = product;
        this.version = version;
        this.expires = expires;
    }

    @Override
    public LicenseProduct getProduct() {
        return product;
    }

    @Override
    public long getExpires() {
        return expires;
    }
}
