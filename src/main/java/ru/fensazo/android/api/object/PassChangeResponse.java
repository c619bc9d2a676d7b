/*
 * Response to a password change carrying the server's "changed" flag.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PassChangeResponse extends FensazoResponse {
    @SerializedName("changed")
    public int changed;

    public int getChanged() {
        return changed;
    }
}
