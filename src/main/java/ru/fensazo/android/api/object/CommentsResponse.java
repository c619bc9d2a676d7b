/*
 * List of comments with their total count, plus a lookup over the list.
 */
package ru.fensazo.android.api.object;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CommentsResponse extends FensazoResponse {

    public int count;
    public ArrayList<CommentObject> items;

    /**
     * Scans items in order and returns the first comment whose postId equals the argument, or null
     * when none matches.
     */
    @Nullable
    public CommentObject getCommentById(int id) {
        for (CommentObject comment : items) {
            if (comment.postId == id) {
                return comment;
            }
        }

        return null;
    }
}
