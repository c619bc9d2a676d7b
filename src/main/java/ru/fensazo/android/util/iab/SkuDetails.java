/*
 * Holds a product's id, title, price in micros and currency code, with getters for all but the
 * title, which only toString shows.
 */
package ru.fensazo.android.util.iab;

public class SkuDetails {
    public String productId;
    public String title;
    public long priceAmountMicros;
    public String priceCurrencyCode;

    public long getPriceAmountMicros() { return priceAmountMicros; }
    public String getProductId() { return productId; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }

    @Override
    public String toString() {
        return "SkuDetails:" + title;
    }

}
