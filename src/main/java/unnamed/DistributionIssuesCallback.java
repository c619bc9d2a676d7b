package unnamed;

import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.util.AndroidUtils;

/**
 * Issue of an article, for every distribution model: opens the issue screen set to that article.
 */
public class DistributionIssuesCallback extends IssueListByIdCallback {
    public final int articleId;

    public DistributionIssuesCallback(BaseActivity activity, int articleId) {
        super(activity);
        this.articleId = articleId;
    }

    @Override
    public IssueFragment createFragment(IssueObject issue) {
        // The article id is set on the parent's fragment before it is shown, so the issue screen
        // opens at that article.
        IssueFragment fragment = super.createFragment(issue);
        fragment.setArticleId(articleId);
        return fragment;
    }
}
