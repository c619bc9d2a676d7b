/*
 * Link between a social network account and a user id.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

public class SocialAccountObject {
    public String source;
    @SerializedName("source_id")
    public String sourceId;
    @SerializedName("user_id")
    public int userId;
}
