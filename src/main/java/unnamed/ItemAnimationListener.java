package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import ru.fensazo.android.R;
import ru.fensazo.android.view.IssueViewHolder;
import ru.fensazo.android.view.IssuesListLayout;

/**
 * End of the read-later hint fade on the first card: the listener is taken off the card's
 * animator so later animations of the same view do not report to it again.
 */
public class ItemAnimationListener extends AnimatorListenerAdapter {
    private final IssuesListLayout layout;
    private final IssueViewHolder holder;
    private final boolean animated;

    public ItemAnimationListener(IssuesListLayout layout, IssueViewHolder holder, boolean animated) {
        this.layout = layout;
        this.holder = holder;
        this.animated = animated;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A view's animate() hands back the same animator each time, so without clearing here this
        // listener would fire again for every later animation of anim_layout.
        holder.itemView.findViewById(R.id.anim_layout).animate().setListener(null);
    }
}
