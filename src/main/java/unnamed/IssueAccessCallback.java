/*
 * Finishes an article-card tap once the profile request answers. Both outcomes unblock the
 * adapter's clicks and hide its progress. On success, a returned profile is saved and mirrored
 * into the token, and the article at position is routed to the reader, the issue screen or the
 * premium dialog. Failure only reports the error.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.fragment.IssueFragment;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.Articles;
import ru.fensazo.android.view.ArticlesPagerLayout;
import ru.fensazo.android.view.SubscribeButtonLayout;

/**
 * Access decision for a signed-in user's tap on an article card, made on the fresh profile:
 * distribution model 2 opens a bought (or free) issue in the reader and offers the purchase on the
 * issue screen otherwise; other models open free articles or any article with an active
 * subscription, else the premium dialog.
 */
public class IssueAccessCallback implements Callback<FensazoProfileObject> {
    private final ArticlesPagerLayout.ArticlePagerAdapter adapter;
    private final IssueObject issue;
    private final int position;
    private final MagazineObject magazine;

    public IssueAccessCallback(ArticlesPagerLayout.ArticlePagerAdapter adapter, IssueObject issue, int position, MagazineObject magazine) {
        this.adapter = adapter;
        this.issue = issue;
        this.position = position;
        this.magazine = magazine;
    }

    @Override
    public void onResponse(Call<FensazoProfileObject> call, Response<FensazoProfileObject> response) {
        // Clicks are unblocked first, so a later tap works even if the routing below throws.
        adapter.isClickBlocked = false;
        adapter.hideProgress();
        FensazoProfileObject profile = response.body();
        // A response without a body skips saving, but routing still runs on the distribution model
        // and subscription state stored earlier.
        if (profile != null) {
            FensazoProfileObject.save(profile);
            // The token may be absent; when it exists, its status and credit are brought in step
            // with the new profile.
            if (FensazoTokenObject.getInstance() != null) {
                FensazoTokenObject.getInstance().status = profile.status;
                FensazoTokenObject.getInstance().credit = profile.credit;
            }
        }
        BaseActivity activity = BaseActivity.getCurrentActivity();
        int articleId = adapter.articles.get(position).id;
        // Under distribution model 2, only the issue's bought or free state decides. For example,
        // an unbought, non-free issue opens IssueFragment with the issue, the magazine and this
        // article's id.
        if (FensazoProfileObject.getDistributionModel() == 2) {
            if (issue.isBought() || issue.isFree()) {
                Articles.openReader(activity, issue, articleId);
            } else {
                IssueFragment fragment = new IssueFragment();
                fragment.putIssueArguments(issue, magazine);
                fragment.setArticleId(articleId);
                AndroidUtils.showFragment((FragmentActivity) activity, fragment);
            }
        } else if (adapter.articles.get(position).free == 1 || SubscriptionInfoResponse.isSubscriptionActive()) {
            Articles.openReader(activity, issue, articleId);
        } else {
            SubscribeButtonLayout.showPremiumDialog(activity);
        }
    }

    @Override
    public void onFailure(Call<FensazoProfileObject> call, Throwable t) {
        adapter.isClickBlocked = false;
        adapter.hideProgress();
        // The error is reported only after the adapter is unblocked, so the card stays tappable
        // whatever fail does.
        FragmentResponseCallback.fail(t);
    }
}
