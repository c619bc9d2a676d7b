package ru.fensazo.android.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.fensazo.android.util.ClickableRecyclerAdapter;

public abstract class ClickableViewHolder<T> extends RecyclerView.ViewHolder {

    public abstract void bind(T item);

    /**
     * Each click is routed to the adapter's onItemClick with this holder.
     */
    public ClickableViewHolder(ClickableRecyclerAdapter adapter, View itemView) {
        super(itemView);
        itemView.setOnClickListener((view) -> adapter.onItemClick(this));
    }
}
