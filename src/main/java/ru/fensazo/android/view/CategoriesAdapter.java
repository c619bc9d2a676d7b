/*
 * Feeds a horizontal strip of category tabs. setCategoryList puts fixed pseudo-categories with
 * negative ids ahead of the given list, and selection is kept in each CategoryObject's selected
 * flag. updateSelection restyles the visible holders, rewrites the flag on every item and scrolls
 * the chosen tab toward the strip's center. Clicks go through onCategoryClicked to the
 * ItemClickCallback. categories is null until setCategoryList or setCategories runs, and most
 * methods read it.
 */
package ru.fensazo.android.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.fensazo.android.R;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.util.ClickableRecyclerAdapter;

import unnamed.ScrollToCategoryRunnable;

public class CategoriesAdapter extends ClickableRecyclerAdapter<CategoryViewHolder> {

    public List<CategoryObject> categories;
    public RecyclerView recyclerView;

    public ItemClickCallback itemClickCallback;

    public CategoriesAdapter(RecyclerView recyclerView, ItemClickCallback itemClickCallback) {
        this.recyclerView = recyclerView;
        this.itemClickCallback = itemClickCallback;
    }

    public List<CategoryObject> getCategories() {
        return categories;
    }

    /**
     * Linear search that returns the first match, or null when no category has that id.
     */
    public CategoryObject findCategoryById(int categoryId) {
        for (CategoryObject category: categories) {
            if (category.id == categoryId) {
                return category;
            }
        }
        return null;
    }

    /**
     * The index counts the prepended pseudo-categories too.
     */
    public void selectCategoryAt(int index) {
        updateSelection(categories.get(index));
    }

    public void scrollToCategoryId(int categoryId) {
        // Stays -1 when the id is absent; when an id repeats, the last match wins.
        int scrollTo = -1;
        for (int i = 0; i < categories.size(); ++i) {
            if (categories.get(i).id == categoryId) {
                scrollTo = i;
            }
        }

        // Posting with zero delay runs the scroll on a later turn of the view's message queue
        // rather than inside this call.
        recyclerView.postDelayed(new ScrollToCategoryRunnable(CategoriesAdapter.this, scrollTo), 0);
    }

    public void setCategories(List<CategoryObject> categories, int idToScroll) {
        setCategoryList(categories);
        scrollToCategoryId(idToScroll);
    }

    /**
     * Returns the first flagged category's index, or 0 when none is flagged.
     */
    public int findSelectedIndex() {
        for (int i = 0; i < categories.size(); ++i) {
            if (categories.get(i).selected) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_category, parent, false);
        return new CategoryViewHolder(v);
    }

    public void setCategoryList(List<CategoryObject> result) {
        // The extra capacity of 4 covers the up to four pseudo-categories added below.
        categories = new ArrayList<>(result.size() + 4);
        // The "free" tab is added only when auth is skipped or no subscription is active. A
        // subscribed user with 10 categories gets 13 items, with "all" at 0, "recommend" at 1 and
        // "popular" at 2.
        if (FensazoProfileObject.skipAuth || !SubscriptionInfoResponse.isSubscriptionActive())
            categories.add(new CategoryObject(-2, recyclerView.getContext().getString(R.string.free).toUpperCase(), "free"));
        categories.add(new CategoryObject(-4, recyclerView.getContext().getString(R.string.category_all).toUpperCase(), "all"));
        categories.add(new CategoryObject(-3, recyclerView.getContext().getString(R.string.recommended).toUpperCase(), "recommend"));
        categories.add(new CategoryObject(-1, recyclerView.getContext().getString(R.string.most_read).toUpperCase(), "popular"));
        categories.addAll(result);
    }

    public final void updateSelection(CategoryObject category) {
        if (category == null)
            return;

        // Only laid-out rows have holders; both positions are negative when nothing is laid out,
        // and then nothing changes.
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

        if (first < 0 || last < 0)
            return;

        CategoryViewHolder selected = null;
        for (int i = first; i <= last; i++) {
            CategoryViewHolder holder = (CategoryViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                continue;
            }
            // Compared by reference, so the argument must be the same instance that is held in
            // categories.
            if (holder.category == category) {
                holder.select();
                selected = holder;
            }
            else {
                holder.deselect();
            }
        }

        // Flags are also set for off-screen items, so they show the right state when bound later.
        for(CategoryObject item: categories) {
            item.selected = (item == category);
        }

        if (selected != null) {
            // Centers the chosen tab; for example, a width of 1000 and a tab at left 700 with
            // width 100 gives 750 − 500 = 250 px to scroll right.
            int centerOffsetRight = recyclerView.getWidth() / 2;
            int selectedOffsetRight = selected.itemView.getLeft() + selected.itemView.getWidth() / 2;
            recyclerView.smoothScrollBy(selectedOffsetRight - centerOffsetRight, 0);
        }
    }

    public void insertCategory(CategoryObject category, int pos) {
        // Does not notify the adapter; the caller must refresh the view.
        categories.add(pos, category);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Because getItemCount equals categories.size(), position is always below the size and the
        // modulo leaves it unchanged.
        int adjustedPosition = position % categories.size();
        holder.bind(categories.get(adjustedPosition), this);
        holder.itemView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onItemClick(CategoryViewHolder holder) {
        onCategoryClicked(holder.category);
    }

    public void onCategoryClicked(CategoryObject category) {
        // Selection is updated first; any exception from the callback is logged at debug level and
        // swallowed, so the click does not propagate it.
        updateSelection(category);
        if (itemClickCallback != null) {
            try {
                itemClickCallback.onItemClicked(category.id);
            }
            catch (Exception e){
                Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
            }
        }

    }

    public interface ItemClickCallback {
        void onItemClicked(int itemId);
    }
}
