/*
 * Wrapper for a single phone-number string in a JSON body.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

public class MsisdnObject {
    @SerializedName("msisdn")
    public String msisdn;
}
