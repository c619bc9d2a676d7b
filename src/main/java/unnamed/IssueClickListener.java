/*
 * Forwards a tap on an issue card to the bound IssueViewHolder's click(). Because it extends
 * ButterKnife's DebouncingOnClickListener, doClick runs only for the taps that base class lets
 * through.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import ru.fensazo.android.view.IssueViewHolder;
import ru.fensazo.android.view.IssueViewHolder$$ViewBinder;

/**
 * Cover tap of an issue card, bound by IssueViewHolder$$ViewBinder.
 */
public class IssueClickListener extends DebouncingOnClickListener {
    private final IssueViewHolder target;

    public IssueClickListener(IssueViewHolder$$ViewBinder<?> binder, IssueViewHolder target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        // Only the holder is used; the tapped view passed in is ignored.
        target.click();
    }
}
