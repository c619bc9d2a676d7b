/*
 * Shows one category tab and mirrors its CategoryObject's selected flag in the text colour, active
 * or normal. bind must run before a click, select or deselect, since these read category and
 * adapter. A click first reports this holder to the adapter's onItemClick, then marks it selected.
 */
package ru.fensazo.android.view;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.util.ClickableRecyclerAdapter;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
    public CustomTextView textView;
    public CategoryObject category;
    public ClickableRecyclerAdapter<CategoryViewHolder> adapter;

    public CategoryViewHolder(View itemView) {
        super(itemView);

        textView = (CustomTextView) itemView.findViewById(R.id.category_text_view);

        itemView.setOnClickListener((view) -> {
            adapter.onItemClick(CategoryViewHolder.this);
            // Runs after the adapter's handler, so this tab ends up selected even if that handler
            // restyled it.
            select();
        });
    }

    public void deselect() {
        // Writes the flag back into the model so later binds of this category keep the same
        // colour.
        category.selected = false;
        textView.setTextColor(ContextCompat.getColor(BaseFensazoApp.getAppContext(),
                R.color.tab_text_color));
    }

    public void select() {
        category.selected = true;
        textView.setTextColor(ContextCompat.getColor(BaseFensazoApp.getAppContext(),
                R.color.tab_text_color_active));
    }

    public void bind(CategoryObject category, ClickableRecyclerAdapter<CategoryViewHolder> adapter) {
        this.category = category;
        this.adapter = adapter;
        this.textView.setText(this.category.name);
        if (this.category.selected) {
            this.select();
        }
        else {
            this.deselect();
        }
    }
}
