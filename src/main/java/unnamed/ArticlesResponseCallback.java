/*
 * Fills an ArticlesPagerLayout from an articles response. On success the filtered items become a
 * new pager adapter, and their count sets both visibility and the loadedCallback flag. On error
 * only loadedCallback, if set, is told, using the itemCount the layout already holds.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.object.ArticlesResponse;
import ru.fensazo.android.view.ArticlesPagerLayout;

/**
 * Articles of an ArticlesPagerLayout (home carousel, shelf favourites or history): the pager gets
 * a new adapter and the layout hides itself when there are none.
 */
public class ArticlesResponseCallback extends ResponseCallback<ArticlesResponse> {
    private final ArticlesPagerLayout layout;

    public ArticlesResponseCallback(ArticlesPagerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSuccess(ArticlesResponse response) {
        layout.articlesResponse = response;
        layout.adapter = layout.new ArticlePagerAdapter(
                layout.filterArticles(response.items != null ? response.items : new ArrayList<>()));
        layout.viewPager.setAdapter(layout.adapter);
        layout.itemCount = layout.adapter.articles.size();
        layout.setVisibility(layout.itemCount == 0 ? View.GONE : View.VISIBLE);
        if (layout.loadedCallback != null) {
            layout.loadedCallback.onLoaded(layout.itemCount == 0);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (layout.loadedCallback != null) {
            layout.loadedCallback.onLoaded(layout.itemCount == 0);
        }
    }
}
