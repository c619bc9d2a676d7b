package ru.fensazo.android.util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Subclasses supply bindItem for binding a holder.
 */
public abstract class ClickableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void bindItem(VH holder);
}
