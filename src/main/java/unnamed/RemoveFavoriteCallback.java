package unnamed;

import ru.fensazo.android.view.IssueViewHolder;

/**
 * Answer to the unfavourite request sent from an issue card; handled as the favourite request is.
 */
public class RemoveFavoriteCallback extends AddFavoriteCallback {
    /**
     * Adds nothing: success and failure run exactly as in AddFavoriteCallback.
     */
    public RemoveFavoriteCallback(IssueViewHolder holder) {
        super(holder);
    }
}
