/*
 * Keeps SKU details and purchases in two mutable maps keyed by string.
 */
package ru.fensazo.android.util.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    public Map<String, SkuDetails> skuDetails = new HashMap<>();
    public Map<String, Purchase> purchases = new HashMap<>();
}
