/*
 * Subscription state from the server, cached in a static field and persisted in shared preferences
 * under "SubscriptionInfo". isActive combines the active flag, the end time and the status, and
 * isSubscriptionActive also accepts certain profile statuses. Only get() loads from preferences;
 * getStatus and isAYCRSubscriptionActive read the static field directly, so they report nothing
 * until get() or save() has run.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

import ru.fensazo.android.api.SharedPreferencesAPI;

public class SubscriptionInfoResponse extends FensazoResponse {
    public boolean active;

    @SerializedName("ending_at")
    public Long endsAt;

    public int source;

    public int status;

    public static SubscriptionInfoResponse instance;

    public static void save(SubscriptionInfoResponse s) {
        instance = s;
        // A missing end time is stored as 0, which isActive treats as never expiring.
        if (instance != null && instance.endsAt == null) {
            instance.endsAt = 0L;
        }
        SharedPreferencesAPI.putObject("SubscriptionInfo", s);
    }

    public static SubscriptionInfoResponse get() {
        if (instance == null) {
            instance = SharedPreferencesAPI.getObject("SubscriptionInfo", SubscriptionInfoResponse.class);
        }
        return instance;
    }

    public static Integer getStatus() {
        // Returns null when nothing has been saved or loaded into the field, without trying
        // preferences.
        return instance == null ? null : instance.status;
    }

    public boolean isActive() {
        // Compares seconds with the current time in seconds; once past, the active flag itself is
        // set to false on this object.
        if (active && endsAt > 0L && endsAt < System.currentTimeMillis() / 1000) {
            active = false;
        }
        // Status 3 forces active to true, even after the end-time check.
        if (status == 3) {
            active = true;
        }
        return active;
    }

    public static boolean isAYCRSubscriptionActive() {
        return instance == null ? false : instance.isActive();
    }

    public static boolean isSubscriptionActive() {

        // True when the cached subscription is active, or when the profile status equals
        // USER_STATUS_ACTIVE, USER_STATUS_TRY_AND_BUY or USER_STATUS_PREMIUM (1, 4 or 6).
        return isAYCRSubscriptionActive() ||
                FensazoProfileObject.getInstance().status == FensazoTokenObject.USER_STATUS_ACTIVE ||
                FensazoProfileObject.getInstance().status == FensazoTokenObject.USER_STATUS_TRY_AND_BUY ||
                FensazoProfileObject.getInstance().status == FensazoTokenObject.USER_STATUS_PREMIUM;
    }
}
