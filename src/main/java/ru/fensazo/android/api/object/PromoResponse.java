/*
 * List of promos returned by the server, with helpers that split it into two display halves,
 * filter by type, and pick a random issue or article promo with a fallback to the other type.
 */
package ru.fensazo.android.api.object;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Random;

public class PromoResponse extends FensazoResponse {
    public ArrayList<PromoObject> response;

    public ArrayList<PromoObject> getHalf(boolean first) {
        ArrayList<PromoObject> result = new ArrayList<>();
        int start = 0, end;
        // The split point is half the list, capped at 10, e.g. 30 items give 10.
        int middleIndex = Math.min(response.size() / 2, 10);
        if (first) {
            end = middleIndex;
        } else {
            // The second half runs from the split point to at most index 20, e.g. 30 items give
            // 10..19 and 7 items give 3..6; items beyond 20 are never returned.
            end = Math.min(response.size(), 20);
            start = middleIndex;
        }
        for (int i = start; i < end; i++) {
            result.add(response.get(i));
        }
        return result;
    }

    public ArrayList<PromoObject> getPromosForType(String type) {
        ArrayList<PromoObject> result = new ArrayList<>();
        for (PromoObject promoObject : response) {
            // Matches type exactly and case-sensitively.
            if (promoObject.type.equals(type)) {
                result.add(promoObject);
            }
        }
        return result;
    }

    public PromoObject getRandomArticlePromo() {
        if (response == null || response.size() == 0) {
            return null;
        }
        // Prefers "article" promos and falls back to "issue" ones; returns null when neither
        // exists.
        ArrayList<PromoObject> promos = getPromosForType("article");
        if (promos.isEmpty()) {
            promos = getPromosForType("issue");
        }
        if (promos.isEmpty()) {
            return null;
        }
        return promos.get(new Random().nextInt(promos.size()));
    }

    @Nullable
    public PromoObject getRandomIssuePromo() {
        if (response == null || response.size() == 0) {
            return null;
        }
        // The same selection as getRandomArticlePromo with the preference reversed.
        ArrayList<PromoObject> promos = getPromosForType("issue");
        if (promos.isEmpty()) {
            promos = getPromosForType("article");
        }
        if (promos.isEmpty()) {
            return null;
        }
        return promos.get(new Random().nextInt(promos.size()));
    }
}
