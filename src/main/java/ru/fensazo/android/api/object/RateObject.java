/*
 * One rating value of a given type for the post identified by postId.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

public class RateObject {
    public int type;
    public float rate;
    @SerializedName("post_id")
    public int postId;
}
