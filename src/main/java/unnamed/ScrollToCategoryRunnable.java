package unnamed;

import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.view.CategoriesAdapter;

/**
 * Posted by CategoriesAdapter.scrollToCategoryId: scrolls the strip to the category at index and
 * selects it (which moves the page through the adapter's callback); -1 (id not found) does nothing.
 */
public class ScrollToCategoryRunnable implements Runnable {
    private final CategoriesAdapter adapter;
    private final int index;

    public ScrollToCategoryRunnable(CategoriesAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void run() {
        // Guards -1 from a missing id, and an index gone stale if the list changed between posting
        // and running.
        if (index < 0 || index >= adapter.getCategories().size()) {
            return;
        }
        CategoryObject category = adapter.getCategories().get(index);
        // Exactly one category ends up selected; compared by identity, so an equal copy stays
        // unselected.
        for (CategoryObject item : adapter.getCategories()) {
            item.selected = (item == category);
        }
        adapter.recyclerView.scrollToPosition(index);
        adapter.onCategoryClicked(category);
    }
}
