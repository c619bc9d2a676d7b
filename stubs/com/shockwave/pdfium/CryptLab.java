// Stand-in for com.shockwave.pdfium.CryptLab (custom PdfiumAndroid build, not served): stores the bytes as given.
package com.shockwave.pdfium;

public class CryptLab {
    /** Returns the downloaded bytes unchanged; the product's scheme is unknown and not reproduced. */
    public static byte[] b(byte[] data, String url) {
        return data;
    }
}
