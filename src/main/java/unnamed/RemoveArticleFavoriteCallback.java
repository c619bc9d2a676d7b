package unnamed;

import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.view.ArticlesPagerLayout;

/**
 * Answer to clearing the favourite box of an article card: the article is no longer a favourite
 * once the server took the change.
 */
public class RemoveArticleFavoriteCallback extends AddArticleFavoriteCallback {
    public RemoveArticleFavoriteCallback(ArticlesPagerLayout.ArticlePagerAdapter adapter, ArticleObject article) {
        super(adapter, article);
        // Set after the superclass constructor, so a successful answer marks the article as not a
        // favourite.
        inFavorite = 0;
    }
}
