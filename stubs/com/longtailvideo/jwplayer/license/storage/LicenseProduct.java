// Stand-in for JW Player's LicenseProduct (com.longtailvideo.jwplayer, not served): the licensed products the page can report.
package com.longtailvideo.jwplayer.license.storage;

public enum LicenseProduct {
    LEGACY_ADS
}
