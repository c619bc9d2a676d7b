/*
 * Generic adapter over a list whose holders bind themselves: each row calls the holder's bind with
 * the item at its position; the list reference is kept, not copied.
 */
package ru.fensazo.android.view;

import java.util.List;

import ru.fensazo.android.util.ClickableRecyclerAdapter;

public abstract class ClickableListAdapter<VH extends ClickableViewHolder<T>, T> extends ClickableRecyclerAdapter<VH> {

    public final List<T> items;

    public ClickableListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(items.get(position));
    }
}
