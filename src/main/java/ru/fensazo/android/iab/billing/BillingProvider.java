package ru.fensazo.android.iab.billing;

/**
 * What the subscription list needs from its host: the billing connection and the subscriptions the
 * store holds.
 */
public interface BillingProvider {
    /**
     * Used to query prices and start purchases.
     */
    BillingManager getBillingManager();

    boolean hasPurchases();

    boolean isPremiumDisabled();

    boolean hasMonthlySubscription();

    boolean hasYearlySubscription();

    boolean hasFreeTrialSubscription();
}
