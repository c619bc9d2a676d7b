/*
 * Response for a single issue: optional issue and magazine objects plus the page image lists that
 * Gson reads from the "structure" JSON object. getImages and getThumbs return an empty list when
 * the content or a list is missing.
 */
package ru.fensazo.android.api.object;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public final class IssueResponseEx extends FensazoResponse {

    @Nullable
    public IssueObject issue;

    @Nullable
    public MagazineObject magazine;

    @SerializedName("structure")
    public Content content;

    /**
     * In fullscreen mode the pdf list wins when present. Otherwise it returns the img list, or an
     * immutable empty list when that is absent; callers get the field's own list, not a copy.
     */
    @NonNull
    public List<ImageObject> getImages(boolean fullscreen) {
        if (content == null) return Collections.emptyList();
        if (fullscreen && content.pdf != null) {
            return content.pdf;
        }
        return content.images != null ? content.images : Collections.<ImageObject>emptyList();
    }

    @NonNull
    public List<ImageObject> getThumbs() {
        if (content == null) return Collections.emptyList();

        return content.thumb != null ? content.thumb : Collections.<ImageObject>emptyList();
    }

    public static class Content{
        @Nullable
        @SerializedName("img")
        public List<ImageObject> images;

        @Nullable
        @SerializedName("thumb")
        public List<ImageObject> thumb;

        @Nullable
        @SerializedName("pdf")
        public List<ImageObject> pdf;
    }
}
