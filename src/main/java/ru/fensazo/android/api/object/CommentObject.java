/*
 * Gson-mapped comment record: snake_case JSON keys are bound through @SerializedName, and the
 * other fields map by their own names.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

public class CommentObject {

    @SerializedName("created_at")
    public long createdAt;
    @SerializedName("post_id")
    public int postId;
    @SerializedName("updated_at")
    public long updatedAt;
    @SerializedName("user_id")
    public String userId;

    public String content;
    public int approved;
    public int type;
}
