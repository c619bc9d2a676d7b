/*
 * Dialog for choosing a user's interesting categories. On open it fetches the full category list
 * for the device country, then the user's saved choices using the login token, and marks the
 * matches as selected. OK sends the selected ids to the server; on success they are stored on the
 * profile and the new count goes to the target fragment through Callback. A token must exist, and
 * the target fragment is cast to Callback.
 */
package ru.fensazo.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.CategoryObject;
import ru.fensazo.android.api.object.InterestingCategoriesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoResponse;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.view.ProfileCategoriesAdapter;

public class ProfileCategoriesDialogFragment extends BaseDialogFragment {
  @BindView(R.id.recycler_view) public RecyclerView recyclerView;

  public ProfileCategoriesAdapter adapter;
  public List<Integer> selectedIds;

  public interface Callback {
    void onCountChanged(int newCount);
  }

  public Callback callback;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_profile_categories, null);

    // setBackground needs API 16; clearing the layout's own background lets the dialog theme show.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      v.setBackground(null);
    }
    // The layout's own tick button and divider are hidden; the dialog's OK button does the tick's
    // job.
    v.findViewById(R.id.tick_button).setVisibility(View.GONE);
    v.findViewById(R.id.titleDivider).setVisibility(View.GONE);

    final AlertDialog dialog =
            new AlertDialog.Builder(getContext(), android.R.style.Theme_Holo_Dialog).setTitle(R.string.choose_categories).setPositiveButton(R.string.ok, (dialog1, which) -> {
              if (which == AlertDialog.BUTTON_POSITIVE) {
                onTickClick();
              }
            }).setNegativeButton(R.string.cancel, null).setView(v).create();

    // Called by hand because this method builds the view itself for the AlertDialog.
    onViewCreated(v, savedInstanceState);
    return dialog;
  }

  @Override public void onStart() {
    super.onStart();

    // The buttons exist only after the dialog is shown, so their colours are set here rather than
    // in onCreateDialog.
    final AlertDialog dialog = (AlertDialog) getDialog();
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
  }

  public void onTickClick() {
    final List<CategoryObject> list = adapter.getCategories();
    // Each selected id is followed by a comma, e.g. ids 3 and 7 give "3,7,"; with nothing selected
    // the string stays empty.
    String ids = "";
    final List<Integer> checkedIds = new ArrayList<>();
    for (CategoryObject item : list) {
      if (item.selected) {
        ids += item.id + ",";
        checkedIds.add(item.id);
      }
    }

    // The analytics event fires only when the selection differs from the snapshot taken on
    // opening; List.equals also compares order.
    if (!adapter.getSelectedIds().equals(selectedIds)) {
      BaseFensazoApp.getAnalyticsStrategy().sendSelectionChanged();
    }

    showProgress();
    // OK closes the dialog at once, which cancels its own calls and drops their answers: the save
    // is sent on its own and answers to the profile screen that opened the dialog.
    FensazoApi.getApiInterface()
                    .setInterestingCategory(ids, FensazoTokenObject.getInstance()
                            .getToken()).enqueue(new FragmentResponseCallback<FensazoResponse>(getTargetFragment()) {
      @Override public void onSuccess(final FensazoResponse response) {
        // The profile's category list is replaced with checkedIds; e.g. two picks lead to
        // onCountChanged(2).
        List<Integer> categories = FensazoProfileObject.getInstance().categories = checkedIds;
        if (callback != null) {
          callback.onCountChanged(categories.size());
        }
      }

      @Override public void releaseUi() {
        hideProgress();
      }
    });
  }

  @SuppressWarnings("unchecked")
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    BaseFensazoApp.getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_selectprofilecategoriesscreen);
    // The target fragment must implement Callback or this cast throws; with no target, callback is
    // null, which is checked before use.
    callback = (Callback) getTargetFragment();
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    adapter = new ProfileCategoriesAdapter(true);
    recyclerView.setAdapter(adapter);
    // Snapshot taken before the server data arrives, and taken again once the user's picks are
    // marked, so it reflects what the dialog opened with.
    selectedIds = adapter.getSelectedIds();

    showProgress();
    // "es" is kept when taking the country's first two letters throws, e.g. for a locale without a
    // country; otherwise the code is lowercased, such as "ru".
    String country = "es";
    try {
      country = Locale.getDefault().getCountry().substring(0, 2);
    } catch (Exception e) {
      Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
    }
    executeCall(FensazoApi.getApiInterface()
                    .listCategories(country.toLowerCase()), new FragmentResponseCallback<CategoriesResponse>(this) {
      @Override public void onSuccess(final CategoriesResponse response) {
        CategoriesResponse.save(response);
        adapter.setCategories(CategoriesResponse.getInstance().getDisplayedItems());
        adapter.notifyDataSetChanged();
        // The user's choices are requested only after the full list is in the adapter, so there
        // are items to mark.
        executeCall(FensazoApi.getApiInterface()
                        .getInterestingCategories(FensazoTokenObject.getInstance()
                                .getToken()), new FragmentResponseCallback<InterestingCategoriesResponse>(ProfileCategoriesDialogFragment.this) {
          @Override public void onSuccess(final InterestingCategoriesResponse response) {
            InterestingCategoriesResponse.save(response);
            // With no items, nothing is marked and the opening snapshot stays as it was.
            if (response.getItems() == null) {
              hideProgress();
              return;
            }
            // Each returned id is compared with every category, so the work grows with both
            // counts.
            for (int i = 0; i < response.getItems().size(); i++) {
              for (CategoryObject category : adapter.getCategories()) {
                if (category.id == response.getItems().get(i)) {
                  category.selected = true;
                }
              }
            }
            selectedIds = adapter.getSelectedIds();
            adapter.notifyDataSetChanged();
            hideProgress();
          }

          // On either error only the spinner is hidden; the dialog stays open with whatever has
          // loaded.
          @Override public void onError(int code, String message) {
            hideProgress();
          }
        });
      }

      @Override
      public void onError(final int code, String message) {
        hideProgress();
      }
    });
  }
}
