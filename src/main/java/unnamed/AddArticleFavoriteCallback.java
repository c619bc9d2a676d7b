package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.view.ArticlesPagerLayout;

/**
 * Answer to the favourite box of an article card: the article keeps the state the server took.
 */
public class AddArticleFavoriteCallback implements Callback<Integer> {
    private final ArticlesPagerLayout.ArticlePagerAdapter adapter;
    private final ArticleObject article;
    /** What the article's in_favorite becomes once the server took the change. */
    protected int inFavorite = 1;

    public AddArticleFavoriteCallback(ArticlesPagerLayout.ArticlePagerAdapter adapter, ArticleObject article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onResponse(Call<Integer> call, Response<Integer> response) {
        // Only a successful HTTP status updates the article. An error status or a network failure
        // leaves in_favorite as it was, so the card keeps its old state.
        if (response.isSuccessful()) {
            article.in_favorite = inFavorite;
        }
    }

    @Override
    public void onFailure(Call<Integer> call, Throwable t) {
        // On a network failure the article is not changed.
        FragmentResponseCallback.fail(t);
    }
}
