/*
 * Receives license calls from page JavaScript and forwards them to a Callbacks listener.
 * storeKeyInformation also saves the product's expiry through LicenseStore before it notifies. The
 * listener field must be set before any bridge method runs, because each call uses it without a
 * null check.
 */
package com.longtailvideo.jwplayer.core.jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.license.LicenseInfo;
import com.longtailvideo.jwplayer.license.LicenseRecord;
import com.longtailvideo.jwplayer.license.storage.LicenseProduct;
import com.longtailvideo.jwplayer.license.storage.LicenseStore;

import java.util.Locale;

public final class LicenseJsBridge  {

	public Callbacks listener;
	public Context context;
	
	public LicenseJsBridge(final Context context) {
		this.context = context;
	}
	
	@JavascriptInterface
	public final void onReady() {
		listener.onReady();
	}
	
	@JavascriptInterface
	public final void storeKeyInformation(String product, String version, long expires) {
		// The name "ADS" is mapped to LEGACY_ADS before the enum lookup. Any other name must match
		// a LicenseProduct constant once upper-cased, or valueOf throws IllegalArgumentException.
		if (product.toUpperCase(Locale.US).equals("ADS")) {
			product = "LEGACY_ADS";
		}
		LicenseProduct type = LicenseProduct.valueOf(product.toUpperCase(Locale.US));
		LicenseInfo info = new LicenseInfo(type, version, expires);
		LicenseStore.store(context, type, expires);
		listener.onLicenseStored(info);
	}

	@JavascriptInterface
	public final void storeWebplayerVersion(String version) {
		listener.onVersionStored(version);
	}

	public interface Callbacks {
		void onReady();
		
		/**
		 * Called after the license information has been stored
		 * @param info The license information which has been stored
		 */
		void onLicenseStored(LicenseRecord info);

		void onVersionStored(String version);
	}

}
