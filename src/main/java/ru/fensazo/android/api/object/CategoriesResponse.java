/*
 * Holds the full category list and a filtered displayed list, and keeps one shared instance.
 * getInstance loads that instance lazily from preferences under "categories", and save replaces
 * it. DisplayedItems is filled by filterParents or filterByType, and save runs filterParents
 * before storing, so the getters and getSortedItems depend on one of those having run.
 */
package ru.fensazo.android.api.object;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.fensazo.android.api.SharedPreferencesAPI;

public class CategoriesResponse extends FensazoResponse
{
	/**
	 * Shared fallback with id 1, so getCategoryById returns it instead of null. Any change made to
	 * it is seen by every caller.
	 */
	public static final CategoryObject dummyCategory = new CategoryObject();
	public static CategoriesResponse instance;

	static
	{
		dummyCategory.id = 1;
		dummyCategory.selected = false;
	}

	/**
	 * Reads the static instance directly rather than through getInstance, so it returns
	 * dummyCategory until an instance has been saved or loaded. The id must be numeric, or
	 * parseInt throws.
	 */
	public static CategoryObject getCategoryById(String id) {
		int categoryId = Integer.parseInt(id);
		CategoriesResponse categoriesResponse = instance;
		if (categoriesResponse == null)
			return dummyCategory;

		for (CategoryObject item : categoriesResponse.getItems()) {
			if (item.id == categoryId)
				return item;
		}
		return dummyCategory;
	}

	public List<CategoryObject> items;
	public List<CategoryObject> displayedItems;

	public List<CategoryObject> getItems()
	{
		return items;
	}

	public List<CategoryObject> getDisplayedItems()
	{
		return displayedItems;
	}

	public static CategoriesResponse getInstance()
	{
		if (instance != null)
			return instance;
		else
		{
			instance = SharedPreferencesAPI.getObject("categories",
					CategoriesResponse.class);
			return instance;
		}
	}

	/**
	 * A null argument is replaced by a response holding eleven bare categories with ids 1 to 11.
	 * The result becomes the shared instance, its top-level items are copied into displayedItems,
	 * and it is then written to preferences.
	 */
	public static void save(CategoriesResponse categoriesResponse)
	{
		if (categoriesResponse == null)
		{
			categoriesResponse = new CategoriesResponse();
			ArrayList<CategoryObject> categories = new ArrayList<>();
			for (int i = 1; i <= 11; i++)
			{
				CategoryObject categoryObject = new CategoryObject();
				categoryObject.id = i;
				categories.add(categoryObject);
			}
			categoriesResponse.items = categories;
		}
		instance = categoriesResponse;
		instance.filterParents();
		SharedPreferencesAPI.putObject("categories", categoriesResponse);
	}

	/**
	 * Resets selected to false on every displayed item, then sorts displayedItems in place by name
	 * through CategoryObject.compareTo. The returned list is the same object that
	 * getDisplayedItems returns.
	 */
	public List<CategoryObject> getSortedItems()
	{
		List<Integer> categories = FensazoProfileObject.getInstance().categories;

		for (CategoryObject item : displayedItems)
		{
			item.selected = false;
		}
		Collections.sort(displayedItems);
		return displayedItems;
	}

	/**
	 * Keeps only the items of the given type in the displayed list.
	 *
	 * @param filterType the type to keep, or -1 to keep all items
	 */
	public void filterByType(int filterType)
	{
		displayedItems = new ArrayList<>();

		for (CategoryObject category : items)
		{
			if (category.type != filterType && filterType != -1) continue;

			displayedItems.add(category);
		}
	}

	/**
	 * Rebuilds displayedItems from the categories whose parentId is 0, keeping their order. Items
	 * must be non-null.
	 */
	public void filterParents()
	{
		displayedItems = new ArrayList<>();

		for (CategoryObject category : items)
		{
			if (category.parentId == 0)
			{
				displayedItems.add(category);
			}
		}
	}

	/**
	 * Scans items and stops at the first category with the given type.
	 */
	public boolean hasType(int type)
	{

		for (CategoryObject category : items)
		{
			if (category.type == type)
			{
				return true;
			}
		}

		return false;
	}
}
