package ru.fensazo.android.util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Subclasses supply onItemClick for a tap on a holder.
 */
public abstract class ClickableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void onItemClick(VH holder);
}
