/*
 * Pairs one issue's details with its article list, so both travel as a single value with final
 * fields.
 */
package ru.fensazo.android.api.download;

import ru.fensazo.android.api.object.ArticlesResponse;
import ru.fensazo.android.api.object.IssueResponseEx;

public class FullIssue {
    public final IssueResponseEx issue;
    public final ArticlesResponse articles;

    public FullIssue(final IssueResponseEx issue,  final ArticlesResponse articles){
        this.issue = issue;
        this.articles = articles;
    }
}
