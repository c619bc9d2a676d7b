/*
 * Autocomplete search dialog built on SearchDialog: each query fetches a set of suggestion strings
 * from FensazoApi, shown as text rows followed by one extra shadow row. Choosing a suggestion, or
 * confirming typed text, opens SearchResultsFragment with the chosen string under the "query"
 * argument. Paging ends after the first page because createCall returns null for any non-zero
 * offset.
 */
package ru.fensazo.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Collection;
import java.util.Set;

import retrofit2.Call;

import ru.fensazo.android.R;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.fragment.SearchResultsFragment;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.view.CustomTextView;

public class FensazoSearchDialog extends SearchDialog<Set<String>, String, FensazoSearchDialog.ViewHolder> {

    public FensazoSearchDialog() {
        super();
        setOnSuggestionChooseListener((item, query) -> {
            Bundle bundle = new Bundle();
            // A null item means the editor action confirmed the typed query rather than a row
            // being tapped.
            if (null == item) {
                bundle.putString("query", query);
            } else {
                bundle.putString("query", item);
            }
            Fragment fragment = new SearchResultsFragment();
            fragment.setArguments(bundle);
            AndroidUtils.showFragmentWithBackStack(getActivity(), fragment, false);
        });
    }

    public static boolean handleMenuItem(Fragment fragment, MenuItem item) {
        if (item.getItemId() != R.id.search) {
            return false;
        }

        // A fresh dialog is created for each menu selection; show ignores it if the top fragment
        // is already a FensazoSearchDialog.
        new FensazoSearchDialog().show(fragment.getActivity());
        return true;
    }

    @Override
    public Call<Set<String>> createCall(String query, int offset) {
        // A null call makes loadItems return without a request and leaves loading set, so
        // scrolling asks for no further pages until the text changes.
        if (0 != offset) { //оффсет не используется
            return null;
        }
        return FensazoApi.getApiInterface().autocompleteSearch(query, 20, FensazoTokenObject.getCurToken());
    }

    @Override
    public Collection<String> toItems(Set<String> response) {
        // The response set is used directly as the items collection.
        return response;
    }

    protected abstract class ViewHolder extends SearchDialog<Set<String>, String, FensazoSearchDialog.ViewHolder>.SuggestionViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Every holder, the shadow included, gets the dialog's click listener through the base
     * constructor.
     */
    protected class SuggestionViewHolder extends ViewHolder {

        public SuggestionViewHolder(ViewGroup view) {
            super(LayoutInflater.from(FensazoSearchDialog.this.getContext()).inflate(R.layout.item_search_content, view, false));
        }

        @Override
        public void bindItem(String item) {
            ((CustomTextView) itemView.findViewById(R.id.test_text_view)).setText(item);
        }
    }

    protected class ShadowViewHolder extends ViewHolder {

        public ShadowViewHolder(ViewGroup view) {
            super(LayoutInflater.from(FensazoSearchDialog.this.getContext()).inflate(R.layout.item_search_shadow, view, false));
        }

        /**
         * Binds nothing; a tap on this row still hides the dialog but chooses nothing, since its
         * position equals items.size().
         */
        @Override
        public void bindItem(String item) {
        }
    }

    protected class SuggestionsAdapter extends SearchDialog<Set<String>, String, ViewHolder>.SuggestionsAdapter {

        // one extra row at the end for the shadow
        @Override
        public int getItemCount() {
            return super.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With three suggestions the count is four: position 3 is the shadow with type 1, and
            // positions 0 to 2 are type 0.
            if (position == super.getItemCount()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new SuggestionViewHolder(parent);
            } else {
                return new ShadowViewHolder(parent);
            }
        }


    }

    @Override
    public SearchDialog<Set<String>, String, ViewHolder>.SuggestionsAdapter createSuggestionsAdapter() {
        return new SuggestionsAdapter();
    }

    @Override
    public FensazoSearchDialog.ViewHolder createViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_search_content;
    }
}
