/*
 * Groups empty callback interfaces for setup, inventory, purchase and consume results, plus a
 * checked exception.
 */
package ru.fensazo.android.util.iab;

public class IabHelper {

    public interface OnIabSetupFinishedListener {}
    public interface QueryInventoryFinishedListener {}
    public interface OnIabPurchaseFinishedListener {}
    public interface OnConsumeFinishedListener {}
    public interface OnConsumeMultiFinishedListener {}
    public static class IabAsyncInProgressException extends Exception {}

}
