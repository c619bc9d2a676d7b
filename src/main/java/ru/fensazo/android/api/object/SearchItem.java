/*
 * One search hit, either an issue or article-like item, with issue details, images, text and
 * categories.
 */
package ru.fensazo.android.api.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Set;

public class SearchItem {
    public int id;
    public String type;
    @SerializedName("issue_date")
    public String issueDate;
    @SerializedName("issue_id")
    public int issueId;
    @SerializedName("issue_number")
    public String issueNumber;
    @SerializedName("magazine_name")
    public String magazineName;
    public List<ImageObject> image;
    /**
     * Check {@link MagazineObject.Periodicity}
     */
    public int periodicity;
    public String title;
    public String content;
    public Set<String> categories;
    /**
     * Int flag as sent by the server, not a boolean.
     */
    public int free;

    @Override
    public String toString() {
        // Shows only the content text, which is null if the server omitted it.
        return content;
    }
}
