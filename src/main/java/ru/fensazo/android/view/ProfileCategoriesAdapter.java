/*
 * Shows profile categories in a RecyclerView and lets the user toggle them, storing each choice
 * directly in the CategoryObject's selected flag. In radio mode rows use a layout with a radio
 * button and a RadioCategoryHolder. Otherwise rows use a text layout in which a green label
 * replaces the plain one when the category is selected. The mode is read when holders are created.
 * Each click flips the flag, refreshes that row and runs the optional selection listener, and
 * getSelectedIds later reads the flags back in list order.
 */
package ru.fensazo.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.fensazo.android.R;
import ru.fensazo.android.api.object.CategoryObject;

public class ProfileCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A sorted copy of the list passed to setCategories that holds the same CategoryObject
     * instances, so selection changes also show in the caller's objects.
     */
    public List<CategoryObject> categories;
    public boolean radioMode;
    /**
     * Runs after every toggle with no arguments; callers read the new state through
     * getSelectedIds.
     */
    public Runnable selectionListener;


    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CustomTextView nameText;
        public CustomTextView greenNameText;

        public CategoryObject category;

        public CategoryHolder(View itemView) {
            super(itemView);
            nameText = (CustomTextView) itemView.findViewById(R.id.category_text_view);
            greenNameText = (CustomTextView) itemView.findViewById(R.id.category_green_text_view);

            itemView.setOnClickListener(this);
        }

        public void updateSelectionView() {
            greenNameText.setVisibility(category.selected ? View.VISIBLE : View.GONE);
            nameText.setVisibility(category.selected ? View.GONE : View.VISIBLE);
        }

        /**
         * Sets the text on both labels and shows exactly one of them, according to the selected
         * flag.
         */
        public void bind(CategoryObject category) {
            this.category = category;
            nameText.setText(this.category.name);
            greenNameText.setText(this.category.name);
            greenNameText.setVisibility(this.category.selected ? View.VISIBLE : View.GONE);
            nameText.setVisibility(this.category.selected ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // A click flips only this row's flag: in radio mode too, other rows are not unchecked
            // here, and clicking a selected row deselects it.
            category.selected = !category.selected;
            updateSelectionView();
            if (selectionListener != null) {
                selectionListener.run();
            }
        }
    }

    private class RadioCategoryHolder extends CategoryHolder {

        public AppCompatRadioButton radioButton;

        public RadioCategoryHolder(View itemView) {
            super(itemView);
            radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.category_radio_button);
        }

        @Override
        public void updateSelectionView() {
            radioButton.setChecked(category.selected);
        }

        @Override
        public void bind(CategoryObject category) {
            // Only nameText gets the name here; greenNameText is not touched in radio mode.
            this.category = category;
            nameText.setText(this.category.name);
            radioButton.setChecked(category.selected);
            radioButton.setVisibility(View.VISIBLE);
        }
    }

    public ProfileCategoriesAdapter(boolean radioMode) {
        this.radioMode = radioMode;
    }

    public void setCategories(List<CategoryObject> categories) {
        // Copies the list before sorting so the caller's list keeps its order. The adapter is not
        // notified, so the caller must refresh an attached RecyclerView.
        this.categories = new ArrayList<>(categories);
        Collections.sort(this.categories);
    }

    public List<CategoryObject> getCategories() {
        return categories;
    }

    /**
     * Null categories give an immutable empty list; otherwise a new list of the selected ids comes
     * back in sorted order.
     */
    public List<Integer> getSelectedIds() {
        List<Integer> result = new ArrayList<>();
        if (categories == null) {
            return Collections.emptyList();
        }
        for (CategoryObject co : categories) {
            if (co.selected) {
                result.add(co.id);
            }
        }
        return result;
    }

    public void setSelectionListener(Runnable selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryHolder holder;
        if (radioMode) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_category, parent, false);
            holder = new RadioCategoryHolder(item);
        } else {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_layout, parent, false);
            holder = new CategoryHolder(item);
        }
        return holder;
    }

    /**
     * Every id is followed by a comma, so [3, 7] gives "3,7," and an empty list yields nothing.
     */
    public String joinIds(List<Integer> ids) {
        StringBuilder idsStringBuilder = new StringBuilder();
        for (Integer id : ids) {
            idsStringBuilder.append(id.intValue()).append(",");
        }
        return idsStringBuilder.toString();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CategoryHolder instances.
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        categoryHolder.bind(categories.get(position));
        // The holder is stored as the row's tag, so code that has only the row view can reach its
        // holder and category.
        categoryHolder.itemView.setTag(categoryHolder);
    }
}
