/*
 * Describes a category both as a Gson-mapped API object and as an ORMLite row in the category
 * table, and keeps a static in-memory cache keyed by id. initFromCache fills that cache from the
 * database. refreshAll fills it from the server: it downloads the list, clears the table, writes
 * each row, rebuilds the cache, then hands the response to CategoriesResponse.save. findById and
 * findParents read only the cache, so they find nothing until one of those has run. Equality and
 * hashing use only the id; ordering uses the name.
 */
package ru.fensazo.android.api.object;

import androidx.collection.LongSparseArray;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.db.ActiveRecord;
import ru.fensazo.android.fragment.BaseFragment;

@DatabaseTable(tableName = "category")
public class CategoryObject extends ActiveRecord implements Comparable<CategoryObject>
{


    /**
     * Primary key of the table, also used as the cache key and by equals and hashCode.
     */
    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField
    public String tag;

    @DatabaseField
    public boolean selected;

    /**
     * JSON key parent_id. A value of 0 marks a top-level category for findParents and
     * CategoriesResponse.filterParents.
     */
    @DatabaseField
    @SerializedName("parent_id")
    public int parentId;

    @DatabaseField
    @SerializedName("type_id")
    public int type;

    /**
     * Stays null until initFromCache finds rows or refreshAll succeeds.
     */
    public static LongSparseArray<CategoryObject> cacheCategories;


    /**
     * Returns null for ids of zero or below, and whenever the cache has not been filled.
     */
    public static CategoryObject findById(int id)
    {
        if (id <= 0) return null;
        return cacheCategories == null ? null : cacheCategories.get(id);
    }

    /**
     * Integer.valueOf throws NumberFormatException for non-numeric text or null.
     */
    public static CategoryObject findById(String id)
    {
        return findById(Integer.valueOf(id));
    }


    /**
     * Defaults tag to an empty string, and the other constructors likewise leave it non-null.
     */
    public CategoryObject()
    {
        this.tag = "";
    }

    public CategoryObject(int id, String name, String tag)
    {
        this.id = id;

        this.tag = tag != null ? tag : "";

        this.name = name;

    }

    public CategoryObject(int id, String name)
    {
        this.id = id;
        this.tag = "";

        this.name = name;
    }

    /**
     * This.tag is still null at this point, so the expression always sets it to an empty string.
     */
    public CategoryObject(int id, String name, int type)
    {
        this.id = id;
        this.tag = this.tag != null ? this.tag : "";
        this.name = name;
        this.type = type;
    }


    /**
     * Returns 0 both for an empty table and for a failed query, since the SQLException is only
     * logged.
     */
    public static long count()
    {
        try
        {
            Dao<CategoryObject, Integer> dao = getDao();
            return dao.countOf();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Collects cached categories with parentId 0, in ascending id order as LongSparseArray keeps
     * them. It returns an empty list when the cache is null.
     */
    public static List<CategoryObject> findParents()
    {
        List<CategoryObject> categories = new ArrayList<>();
        if (cacheCategories != null)
        {
            for (int i = 0; i < cacheCategories.size(); i++)
            {
                CategoryObject category = cacheCategories.valueAt(i);
                if (category.parentId == 0)
                {
                    categories.add(category);
                }
            }
        }
        return categories;
    }

    public static Dao<CategoryObject, Integer> getDao() throws SQLException
    {
        return getDb().getCategoryDao();
    }

    /**
     * Rebuilds the cache from all stored rows and returns true. An empty table or a database error
     * leaves any existing cache untouched and returns false.
     */
    public static boolean initFromCache()
    {
        try
        {
            Dao<CategoryObject, Integer> dao = getDao();
            List<CategoryObject> categories = dao.queryForAll();
            if (!categories.isEmpty())
            {

                cacheCategories = new LongSparseArray<>();
                for (CategoryObject category : categories)
                {
                    cacheCategories.put(category.id, category);
                }
                return true;
            }


        } catch (SQLException ignored)
        {
            ignored.printStackTrace();
        }
        return false;
    }

    public static void refreshAll(BaseFragment fragment, final DownloadManager.Callback<Void> callback)
    {
        // Takes the first two characters of the default locale's language code, lower-cased, so a
        // three-letter code such as "fil" becomes "fi".
        refreshAll(fragment, callback, Locale.getDefault().getLanguage().substring(0, 2).toLowerCase());
    }

    /**
     * Compares only ids, so two categories with the same id are equal whatever their names;
     * hashCode returns id to match.
     */
    @Override
    public boolean equals(Object obj)
    {
        CategoryObject category = (CategoryObject) obj;
        return category.id == this.id;
    }


    /**
     * Lower-cases the whole text and capitalises its first character only when the text is longer
     * than two characters. So "NEWS" becomes "News", while "TV" becomes "tv".
     */
    public static String capFirstLetter(String text)
    {
        String result = text.toLowerCase();

        if (text.length() > 2)
        {


            char c[] = result.toCharArray();
            c[0] = Character.toUpperCase(c[0]);
            result = new String(c);

        }
        return result;
    }

    /**
     * On a failed request the callback gets onError with the server message. It also gets onError
     * with the SQLException if clearing or writing the table fails. onSuccess(null) comes only
     * after every row is written and the response is saved.
     */
    public static void refreshAll(BaseFragment fragment, final DownloadManager.Callback<Void> callback, String lang)
    {
        Call<CategoriesResponse> call = FensazoApi.getApiInterface().listCategories(lang);
        fragment.executeCall(call, new FragmentResponseCallback<CategoriesResponse>(fragment)
        {
            @Override
            public void onError(int code, String errorMessage)
            {
                callback.onError(new Exception(errorMessage));
            }

            @Override
            public void onSuccess(CategoriesResponse data)
            {
                try
                {
                    Dao<CategoryObject, Integer> categoryDao = getDao();
                    DeleteBuilder<CategoryObject, Integer> builder = categoryDao.deleteBuilder();
                    // Clears the whole table first, so categories that the server no longer
                    // returns do not stay in the database.
                    builder.delete();

                } catch (SQLException e)
                {
                    callback.onError(e);
                    e.printStackTrace();
                    return;
                }

                // The cache is replaced only after the delete succeeds. If an insert then fails,
                // the cache holds the categories up to and including the failing one, the table
                // holds those before it, and save is skipped.
                cacheCategories = new LongSparseArray<>();

                for (CategoryObject category : data.items)
                {
                    cacheCategories.put(category.id, category);
                    try
                    {
                        Dao<CategoryObject, Integer> categoryDao = CategoryObject.getDao();
                        // createOrUpdate matches on the id key, so a duplicate id in the response
                        // overwrites the earlier row instead of failing.
                        categoryDao.createOrUpdate(category);
                    } catch (SQLException e)
                    {
                        callback.onError(e);
                        e.printStackTrace();
                        return;
                    }
                }

                // Hands the same response to CategoriesResponse, which makes it the shared
                // instance and writes it to preferences.
                CategoriesResponse.save(data);


                callback.onSuccess(null);

            }
        });
    }

    /**
     * Orders by name, case-sensitively, as getSortedItems relies on. Both names must be non-null.
     */
    @Override
    public int compareTo(CategoryObject categoryObject)
    {
        return name.compareTo(categoryObject.name);
    }

    @Override
    public int hashCode()
    {
        return id;
    }
}
