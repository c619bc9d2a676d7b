/*
 * Wraps the promo list and slices it in several ways: by position into two halves, by place tag,
 * by type, or as a random pick. Each selector walks items directly. Only the two random pickers
 * first check it for null or empty.
 */
package ru.fensazo.android.api.object;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Random;

public class ApiPromoResponse extends FensazoResponse
{
    public ArrayList<ApiPromoObject> items;

    /**
     * The split point is half the list size, capped at 10, and the second half stops before index
     * 20. For 30 items, first returns indexes 0–9 and second returns 10–19, so items from 20 on
     * appear in neither. For 5 items, first returns 2 and second returns 3.
     */
    public ArrayList<ApiPromoObject> getHalf(boolean first)
    {
        ArrayList<ApiPromoObject> result = new ArrayList<>();
        int half = Math.min(items.size() / 2, 10);
        if (first)
        {
            for (int i = 0; i < half; i += 1)
            {
                result.add(items.get(i));
            }
        } else
        {
            int size = Math.min(items.size(), 20);
            for (int i = half; i < size; i += 1)
            {
                result.add(items.get(i));
            }
        }
        return result;
    }

    public ArrayList<ApiPromoObject> getPromosForPlace(String placeTag)
    {
        ArrayList<ApiPromoObject> result = new ArrayList<>();
        for (ApiPromoObject item : items)
        {
            // Calls contains on each item's placeTags, so every item needs a non-null list. The
            // match is exact.
            if (item.placeTags.contains(placeTag))
            {
                result.add(item);
            }
        }
        return result;
    }

    public ArrayList<ApiPromoObject> getPromosForType(String type)
    {
        ArrayList<ApiPromoObject> result = new ArrayList<>();
        for (ApiPromoObject item : items)
        {
            // Calls equals on item.type, so every item needs a non-null type. The comparison is
            // case-sensitive.
            if (item.type.equals(type))
            {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Prefers article promos and falls back to issue promos, returning null when neither exists.
     * Each call builds a fresh Random, and every candidate is equally likely.
     */
    public ApiPromoObject getRandomArticlePromo()
    {
        if (items == null || items.size() == 0)
            return null;

        ArrayList<ApiPromoObject> promos = getPromosForType("article");

        if (promos.isEmpty())
        {
            promos = getPromosForType("issue");
        }

        if (promos.isEmpty())
        {
            return null;
        }

        Random random = new Random();
        int position = random.nextInt(promos.size());
        return promos.get(position);
    }

    /**
     * Mirror of getRandomArticlePromo with the preference reversed: issue promos first, then
     * article promos.
     */
    @Nullable
    public ApiPromoObject getRandomIssuePromo()
    {
        if (items == null || items.size() == 0)
            return null;

        ArrayList<ApiPromoObject> promos = getPromosForType("issue");

        if (promos.isEmpty())
        {
            promos = getPromosForType("article");
        }

        if (promos.isEmpty())
        {
            return null;
        }

        Random random = new Random();
        int position = random.nextInt(promos.size());
        return promos.get(position);
    }
}
