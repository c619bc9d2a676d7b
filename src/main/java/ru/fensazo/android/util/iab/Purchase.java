/*
 * Holds a purchase's item type and raw data, both shown by toString.
 */
package ru.fensazo.android.util.iab;

public class Purchase {
    public String itemType;
    public String purchaseData;

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + purchaseData;
    }

}
