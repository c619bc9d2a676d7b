/*
 * Full-screen search dialog, generic in the server response, item and row holder types. Debounced
 * typing sets query and calls resetAndLoad. loadItems sends the subclass-built call for the
 * current page, and its callback appends the converted items to items, which SuggestionsAdapter
 * displays. Scrolling near the end asks for the next page. The text watcher, scroll listener and
 * callback coordinate through query, page, loading, endReached and call. Tapping a row or
 * confirming on the keyboard hides the dialog and passes the item, or null, with the query to the
 * listener.
 */
package ru.fensazo.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;
import butterknife.Optional;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Collection;

import retrofit2.Call;

import ru.fensazo.android.R;
import ru.fensazo.android.api.FensazoCallback;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;

@SuppressWarnings("unchecked")
public abstract class SearchDialog<Response, Item, VH extends SearchDialog<Response, Item, VH>.SuggestionViewHolder> extends BaseFullscreenDialog {
    @BindView(R.id.search_edit_text)
    public EditText mSearchEditText;
    @BindView(R.id.progress)
    public View progressBar;
    @BindView(R.id.search_recycler_view)
    public RecyclerView recyclerView;
    /**
     * Checked only by onSearchAction; loadItems accepts any query that is not blank.
     */
    public final int minQueryLength = 2;

    /**
     * Read once in onCreateView, so it must be set before the view is created to appear.
     */
    public String hint;

    public String query;
    public boolean queryPending = false;
    public boolean loading = false;
    /**
     * Set when a page comes back empty or a request fails; it stops scroll-triggered loads until a
     * new query clears it.
     */
    public boolean endReached = false;
    /**
     * 1 means the next load starts at offset 0 and replaces items; each successful response
     * increments it.
     */
    public int page = 1;

    public Call call;
    public SuggestionsAdapter adapter;
    public ArrayList<Item> items = new ArrayList<>();
    public OnSuggestionChooseListener<Item> listener;

    public interface OnSuggestionChooseListener<Item> {
        void onSuggestionChosen(@Nullable Item item, @NonNull String query);
    }

    /**
     * Hides first, then reports the tapped row; positions at or beyond items.size(), such as an
     * extra footer row, report nothing.
     */
    public final View.OnClickListener itemClickListener = view -> {
        hide();
        if (null != listener && null != recyclerView) {
            int position = recyclerView.getChildLayoutPosition(view);
            if (position < items.size()) {
                listener.onSuggestionChosen(items.get(position), query);
            }
        }
    };

    public class SuggestionsAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return SearchDialog.this.createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            if (position < items.size()) {
                holder.bindItem(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public abstract class SuggestionViewHolder extends RecyclerView.ViewHolder {

        public SuggestionViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(itemClickListener);
        }

        public abstract void bindItem(Item item);
    }

    @OnEditorAction(R.id.search_edit_text)
    public boolean onSearchAction(int actionId) {
        // Uses the debounced query, so text typed within the last few hundred milliseconds may not
        // count yet.
        if (query.length() < minQueryLength) {
            return false;
        }
        // Only these three action ids confirm the search; other actions return false and are not
        // consumed.
        if (actionId == 666 ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            hide();
            if (null != listener) {
                listener.onSuggestionChosen(null, query);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // unbind nulls the view fields, which the posted debounce tasks and the click listener
        // test before use.
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.clear_button)
    public void clearQuery() {
        if (mSearchEditText.getText().length() != 0) {
            // Clearing the text goes through queryChanged; the resulting blank query makes
            // loadItems return without a request.
            mSearchEditText.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != getContext() && null != mSearchEditText) {
            mSearchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    @OnClick(R.id.back_button)
    @Optional
    public void hide() {
        super.hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(getContext(), getLayoutRes(), null);
        unbinder = ButterKnife.bind(this, root);

        if (null != hint) {
            mSearchEditText.setHint(hint);
        }

        adapter = createSuggestionsAdapter();

        LinearLayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // on first creation take the query from the arguments
        if (query == null) {
            Bundle bundle = getArguments();
            if (null != bundle) {
                query = bundle.getString("query");
            }
            if (null == query) {
                query = "";
            }
            // Setting the text also fires queryChanged, which schedules a second load after the
            // debounce.
            mSearchEditText.setText(query);
        }

        // Loads the first page right away instead of waiting for the debounce.
        resetAndLoad();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int totalItemCount = layoutManager.getItemCount();

                if (!loading && !endReached) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Prefetch threshold: with 30 rows and the last visible at position 20, 30 <=
                    // 30 triggers the next page.
                    if (totalItemCount <= (lastVisibleItem + 10)) {
                        loading = true;
                        loadItems();
                    }
                }
            }
        });
        return root;
    }

    /**
     * Debounces in two steps. Each change sets queryPending and posts a 200 ms task; that task
     * clears the flag and posts a 100 ms check, which loads only if no change set queryPending
     * again in between. With keystrokes at 0 and 250 ms, the first check at 300 ms sees the flag
     * set and skips. The second chain clears it at 450 ms and loads at 550 ms.
     */
    @OnTextChanged(R.id.search_edit_text)
    public void queryChanged(Editable e) {
        queryPending = true;
        if (e.toString().isEmpty()) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        // debounce: the query is taken only when no further input arrives
        mSearchEditText.postDelayed(() -> {
            queryPending = false;
            if (null == mSearchEditText) {
                return;
            }
            mSearchEditText.postDelayed(() -> {
                if (!queryPending) {
                    if (mSearchEditText == null || mSearchEditText.getText() == null) {
                        return;
                    }
                    query = mSearchEditText.getText().toString();
                    // loading is set at once so the scroll listener cannot start a page load for
                    // the old query meanwhile.
                    loading = true;
                    endReached = false;
                    resetAndLoad();
                }
            }, 100);

        }, 200);
    }

    public final void resetAndLoad() {
        page = 1;
        loadItems();
    }

    public abstract Collection<Item> toItems(Response response);

    /**
     * Returning null means there is nothing to load at this offset; loadItems then sends no
     * request.
     */
    public abstract Call<Response> createCall(String query, int offset);

    public SuggestionsAdapter createSuggestionsAdapter() {
        return new SuggestionsAdapter();
    }

    public LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    public final void loadItems() {
        if (query.trim().isEmpty()) {
            return;
        }
        if (null != call && !call.isExecuted() && !call.isCanceled()) {
            call.cancel();
        }
        // Later pages start after the items already held, so 20 items give offset 20.
        int offset = (page == 1) ? 0 : items.size();
        call = createCall(query, offset);
        // Returns before loading is touched, so a flag set by the caller stays true.
        if (null == call) return;
        loading = true;
        call.enqueue(new FensazoCallback<Response>(this) {
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                // An HTTP error status has no body and is handled as a failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new FragmentResponseCallback.HttpException(response.code(), response.message()));
                    return;
                }
                loading = false;
                Collection<Item> newItems = toItems(response.body());
                // Recomputed from page as it is now, so a page-1 response clears items before
                // adding its batch.
                int offset = (page == 1) ? 0 : items.size();
                if (offset == 0) {
                    items.clear();
                }
                items.addAll(newItems);
                if (newItems.isEmpty()) endReached = true;
                adapter.notifyDataSetChanged();
                // Advancing page after each success makes the next loadItems use items.size() as
                // its offset.
                page++;
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                super.onFailure(call, t);
                // A call cancelled for a newer query leaves the state to that query's request.
                if (call.isCanceled()) {
                    return;
                }
                loading = false;
                // A failure also stops paging; only a new query resets endReached.
                endReached = true;
            }
        });
    }

    public abstract VH createViewHolder(ViewGroup parent);

    @LayoutRes
    public abstract int getLayoutRes();

    public void setOnSuggestionChooseListener(OnSuggestionChooseListener<Item> listener) {
        this.listener = listener;
    }

    public Unbinder unbinder;
}
