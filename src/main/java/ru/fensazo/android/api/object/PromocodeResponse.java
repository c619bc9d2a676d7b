/*
 * Result of redeeming a promocode, either free access until endsAt or a subscription identified by
 * sku. The raw type string is mapped lazily to the Type enum, which toString and getSku use.
 */
package ru.fensazo.android.api.object;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PromocodeResponse extends FensazoResponse {

    public static enum Type {
        FREE,
        SUBSCRIPTION
    }

    public String type;

    /**
     * Flags such as active and renewable are ints as sent by the server, not booleans.
     */
    public int active;

    /**
     * Seconds since the epoch; getEndTime multiplies it by 1000.
     */
    @SerializedName("endingAt")
    public long endsAt;

    public String period;

    public String sku;

    @Nullable
    public Integer tnb;

    public int renewable;

    @SerializedName("last_paid_at")
    public long lastPaidAt;

    /**
     * Cache for getType; it stays null for unknown type strings, so those are re-mapped on each
     * call.
     */
    public Type actualType;

    public Type getType() {
        if (actualType == null) {
            actualType = figureTypeOut();
        }
        return actualType;
    }

    private Type figureTypeOut() {
        // A null type string throws NullPointerException in this switch, and unknown strings map
        // to null.
        switch (type) {
            case "subscription":
                return Type.SUBSCRIPTION;
            case "free":
                return Type.FREE;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        Type type = getType();
        String info;
        if (type == Type.SUBSCRIPTION) {
            info = "sku=" + sku;
        } else if (type == Type.FREE) {
            info = "ends=" + endsAt;
        } else {
            info = "broken";
        }
        return "PromocodeResponse(type=" + type + ", " + info + ")";
    }

    public Date getEndTime() {
        // Converts seconds to milliseconds, e.g. 60 gives a Date 60,000 ms after the epoch.
        return new Date(endsAt * 1000);
    }

    public String getSku() {
        // Only SUBSCRIPTION promocodes carry a meaningful sku, so other types throw instead of
        // returning it.
        if (getType() != Type.SUBSCRIPTION) {
            throw new IllegalStateException("not a subscription");
        }
        return sku;
    }
}
