/*
 * Rating list with a count, plus a lookup by post id.
 */
package ru.fensazo.android.api.object;

import androidx.annotation.Nullable;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class RatesResponse extends FensazoResponse {
    public int count;
    public ArrayList<RateObject> items;

    @Nullable
    public RateObject getRateById(int id) {
        // Returns the first item whose postId matches, or null if none does.
        for (RateObject rateObject : items) {
            if (rateObject.postId == id) { return rateObject; }
        }
        return null;
    }
}
