/*
 * Response to a password send request telling whether it was sent.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

public class SendPasswordResponse extends FensazoResponse {
    @SerializedName("sent")
    public boolean sent;
}
