package unnamed;

import retrofit2.Call;

import ru.fensazo.android.api.callbacks.EmptyCallback;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.view.IssueViewHolder;

/**
 * Answer to the favourite request sent from an issue card; the card already shows the new state,
 * so only a failure is reported.
 */
public class RemoveFavoriteCallback extends EmptyCallback<Integer> {
    private final IssueViewHolder holder;

    public RemoveFavoriteCallback(IssueViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(Call<Integer> call, Throwable t) {
        FragmentResponseCallback.fail(t);
    }
}
