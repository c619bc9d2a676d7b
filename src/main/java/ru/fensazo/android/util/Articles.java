/*
 * Opens ReaderActivity for an issue: it serializes the issue to JSON with Gson and passes it with
 * the article id as extras, or shows an unknown-error toast when the issue is null.
 */
package ru.fensazo.android.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;

import ru.fensazo.android.R;
import ru.fensazo.android.activity.ReaderActivity;
import ru.fensazo.android.api.object.IssueObject;

public abstract class Articles {

    /**
     * Throws, so calling the constructor, including from a subclass, always fails.
     */
    public Articles() {
        throw new AssertionError();
    }

    public static void openReader(Context context, IssueObject issue, int articleId) {
        if (issue == null) {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("issue", new Gson().toJson(issue));
        intent.putExtra("articleId", articleId);
        context.startActivity(intent);
    }
}
