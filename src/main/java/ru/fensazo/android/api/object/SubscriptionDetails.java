/*
 * Describes a purchasable subscription by billing period and store SKU, and turns the store's
 * price from skuDetails into localized text. The period string drives every method, mapping to a
 * per-month price, a full-period price string, a unit label and a month count. Both price methods
 * share one formatting rule: prices of 100 or more are rounded up to whole units. Any formatting
 * failure and any unknown period produce the localized "unknown" string rather than an exception.
 */
package ru.fensazo.android.api.object;

import android.content.res.Resources;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import ru.fensazo.android.R;
import ru.fensazo.android.util.iab.SkuDetails;

public final class SubscriptionDetails extends FensazoResponse {
    /**
     * Expected values are "annually", "6_months", "3_months", "monthly" and "weekly"; anything
     * else falls to the default branches.
     */
    public String period;
    public String sku;

    public CharSequence getMonthPrice(Resources resources) {
        // Without store details there is no price, so an empty string is returned, not "unknown"
        // as in getPeriodPrice.
        if (skuDetails == null) {
            return "";
        }
        // The store reports price in micros, so 2,990,000 gives 2.99.
        double monthPrice = skuDetails.getPriceAmountMicros() / 1000_000.0;
        switch (period) {
            case "annually":
                // Spreads the period price over its months, e.g. 1,200,000,000 micros is 1200.0,
                // divided by 12 gives 100.0.
                monthPrice /= 12.0;
                break;
            case "6_months":
                monthPrice /= 6.0;
                break;
            case "3_months":
                monthPrice /= 3.0;
                break;
            case "monthly":
                break;
            case "weekly":
                // Approximates a month as 4.345 weeks, so a weekly price of 1.00 becomes 4.345.
                monthPrice *= 4.345;
                break;
            default:
                return resources.getString(R.string.unknown);
        }
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            // The currency code is the store's; a missing or unknown code throws and falls through
            // to "unknown".
            format.setCurrency(Currency.getInstance(skuDetails.getPriceCurrencyCode()));
            // At 100 or above, fraction digits are dropped and any remainder rounds up, e.g. 100.4
            // is shown as 101 and 100.0 as 100.
            if(monthPrice >= 100.0) {
                format.setRoundingMode(RoundingMode.UP);
                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(0);
            }
            String amount = format.format(monthPrice);
            // The formatted amount fills the placeholder in the per-month template.
            return String.format(
                    Locale.getDefault(), resources.getString(R.string.subscription_price_month), amount);
        } catch (Throwable e) {
            e.printStackTrace();
            return resources.getString(R.string.unknown);
        }
    }

    public CharSequence getPeriodPrice(Resources resources) {
        if (skuDetails == null) {
            return resources.getString(R.string.unknown);
        }
        int message;
        switch (period) {
            case "annually":
                message = R.string.subscription_price12;
                break;
            case "6_months":
                message = R.string.subscription_price6;
                break;
            case "3_months":
                message = R.string.subscription_price3;
                break;
            case "monthly":
                // A monthly plan needs no separate full-period line, so an empty string is
                // returned before any price work.
                return "";
            case "weekly":
                message = R.string.subscription_price_week;
                break;
            default:
                return resources.getString(R.string.unknown);
        }
        double price;
        try {
            // This is the full store price for the period, not divided per month as in
            // getMonthPrice.
            price = skuDetails.getPriceAmountMicros() / 1000_000.0;
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(skuDetails.getPriceCurrencyCode()));
            // The same rule of rounding up to whole units at 100 or more as in getMonthPrice.
            if(price >= 100.0) {
                format.setRoundingMode(RoundingMode.UP);
                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(0);
            }
            String amount = format.format(price);
            return String.format(Locale.getDefault(), resources.getString(message), amount);
        } catch (Throwable e) {
            e.printStackTrace();
            return resources.getString(R.string.unknown);
        }
    }

    public String getUnit(Resources resources) {
        switch (period) {
            case "annually":
                return resources.getString(R.string.unit_1_year);
            case "6_months":
                return resources.getString(R.string.unit_6_months);
            case "3_months":
                return resources.getString(R.string.unit_3_months);
            case "monthly":
                return resources.getString(R.string.unit_1_month);
            case "weekly":
                return resources.getString(R.string.unit_1_week);
            default:
                // An unknown period gives null here, while the price methods give "unknown" text.
                return null;
        }
    }

    /**
     * Months covered by the period; weekly counts as 1, the same as monthly, and unknown periods
     * give 0.
     */
    public int getPeriods() {
        switch (period) {
            case "annually":
                return 12;
            case "6_months":
                return 6;
            case "3_months":
                return 3;
            case "monthly":
            case "weekly":
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Store price data; while it is null, getMonthPrice returns "" and getPeriodPrice returns
     * "unknown".
     */
    public SkuDetails skuDetails;
}
