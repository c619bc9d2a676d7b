/*
 * Holds a page of articles along with the magazines and issues they reference, plus linear lookups
 * by id into each list.
 */
package ru.fensazo.android.api.object;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class ArticlesResponse extends FensazoResponse
{
	public int count;
	public ArrayList<ArticleObject> items;
	public ArrayList<MagazineObject> magazines;
	public ArrayList<IssueObject> issues;

	@Nullable
	public ArticleObject getArticleById(int articleId) {
		for (ArticleObject item : items) {
			if (item.id == articleId) {
				return item;
			}
		}
		return null;
	}

	@Nullable
	public IssueObject getIssueById(String issueId) {
		for (IssueObject item : issues) {
			// Parses issueId again for each issue checked, so a non-numeric id throws
			// NumberFormatException as soon as the list is non-empty. It returns null when nothing
			// matches.
			if (item.id == Integer.parseInt(issueId)) {
				return item;
			}
		}
		return null;
	}

	@Nullable
	public MagazineObject getMagazineById(int magazineId) {
		for (MagazineObject item : magazines) {
			if (item.id == magazineId) {
				return item;
			}
		}
		return null;
	}
}
