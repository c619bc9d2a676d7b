/*
 * Search response holding the list of matching items.
 */
package ru.fensazo.android.api.object;

import java.util.List;

public class SearchResponse extends FensazoResponse {
    public List<SearchItem> items;
}
