/*
 * Forwards a long press on an issue card to IssueViewHolder.longClick().
 */
package unnamed;

import android.view.View;

import ru.fensazo.android.view.IssueViewHolder;
import ru.fensazo.android.view.IssueViewHolder$$ViewBinder;

/**
 * Cover long press of an issue card, bound by IssueViewHolder$$ViewBinder.
 */
public class IssueLongClickListener implements View.OnLongClickListener {
    private final IssueViewHolder target;

    public IssueLongClickListener(IssueViewHolder$$ViewBinder<?> binder, IssueViewHolder target) {
        this.target = target;
    }

    @Override
    public boolean onLongClick(View view) {
        // The holder's result is returned as is: true consumes the long press, and false leaves it
        // unhandled for the framework.
        return target.longClick();
    }
}
