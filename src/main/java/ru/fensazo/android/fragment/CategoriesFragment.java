/*
 * Shows a list of categories in which the user picks interests, either during onboarding or in
 * profile mode. On view creation it loads every category for the device language and fills the
 * adapter. After that it loads the user's saved interests and marks them selected. Pressing the
 * tick sends the joined ids to the server and stores them on the profile. It then either returns
 * to the profile and reports the new count, or starts the main activity. profileMode must be set
 * through setProfileCallback before the view is created, because the layout choice and the
 * background both read it.
 */
package ru.fensazo.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.List;
import java.util.Locale;
import java.util.Random;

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
import ru.fensazo.android.util.BackPressHandler;
import ru.fensazo.android.view.ProfileCategoriesAdapter;

public class CategoriesFragment extends BaseFragment implements BackPressHandler {

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    @BindView(R.id.bkgImage)
    public ImageView bkgImage;
    @BindView(R.id.tick_button)
    public View tickButton;

    public ProfileCategoriesAdapter adapter;

    /**
     * Read by getLayoutResId and onViewCreated, so changing it after the view exists does not swap
     * the layout.
     */
    public boolean profileMode=false;
    public ProfileCategoriesDialogFragment.Callback dialogCallback;

    public void setProfileCallback(boolean profileMode, ProfileCategoriesDialogFragment.Callback dialogCallback){
        this.profileMode=profileMode;
        this.dialogCallback=dialogCallback;
    }

    /**
     * Snapshot of the selection that onTickClick compares against in profile mode to decide
     * whether a change event is sent.
     */
    public List<Integer> initialCategoryIds;

    /**
     * Returns false, letting the default back handling run, unless setBackCallback registered a
     * non-null callback with hasCallback true; in that case the callback's answer is returned.
     */
    @Override
    public boolean handleBackPress() {
        if(!hasCallback || callback ==null) {
            return false;
        }
        return callback.canGoBack();
    }

    public interface Callback {
        boolean canGoBack();
    }

    public boolean hasCallback;
    public Callback callback;

    public void setBackCallback(final boolean hasCallback, final Callback callback) {
        this.hasCallback = hasCallback;
        this.callback = callback;
    }

    @OnClick(R.id.tick_button)
    public void onTickClick() {
        // The list is taken once, before the call, and the success handler stores this same
        // reference on the profile.
        final List<Integer> selectedIds = adapter.getSelectedIds();
        String ids = adapter.joinIds(selectedIds);
        // Shows the progress before the update call; releaseUi hides it when the call
        // finishes.
        showProgress();
        if(profileMode) {
            // List.equals compares in order, so the same ids in a different order also count as a
            // change, e.g. [2,5] against [5,2].
            if(!adapter.getSelectedIds().equals(initialCategoryIds)) {
                getAnalyticsStrategy().sendSelectionChanged();
            }
        }
        else {
            // In onboarding the event carries the number of picked categories, e.g. 3 for three
            // ticked rows.
            getAnalyticsStrategy().sendLoadEvent(selectedIds.size());
        }
        executeCall(FensazoApi.getApiInterface().setInterestingCategory(ids, FensazoTokenObject.getInstance().getToken()), new FragmentResponseCallback<FensazoResponse>(this) {
            @Override
            public void onSuccess(FensazoResponse response) {
                // The profile is only updated after the server accepts the new list; on failure it
                // keeps its old categories.
                FensazoProfileObject.getInstance().categories=selectedIds;
                if(profileMode) {
                    // In profile mode this returns to the previous screen and then reports the
                    // count, so dialogCallback must have been set through setProfileCallback.
                    getActivity().onBackPressed();
                    dialogCallback.onCountChanged(selectedIds.size());
                }
                else
                    LoginFragment.startMainActivity(getActivity());
            }
            @Override
            public void releaseUi() {
                hideProgress();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        // For example, profileMode true gives fragment_profile_categories, and false gives
        // fragment_categories.
        return profileMode? R.layout.fragment_profile_categories : R.layout.fragment_categories;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(profileMode) {
            // random background for the profile screen
            int backgroundId = R.drawable.login_bg;

            // nextInt(4) + 1 gives 1 to 4: values 1, 2 and 3 pick a walkthrough background, and 4
            // falls to default, which keeps login_bg.
            switch (new Random().nextInt(4) + 1) {
                case 1: {
                    backgroundId = R.drawable.walkthrough_bg_1;
                    break;
                }
                case 2: {
                    backgroundId = R.drawable.walkthrough_bg_2;
                    break;
                }
                case 3: {
                    backgroundId = R.drawable.walkthrough_bg_3;
                    break;
                }
                default: {
                    break;
                }
            }
            bkgImage.setImageResource(backgroundId);
        }

        BaseFensazoApp.getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_selectcategoriesscreen);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ProfileCategoriesAdapter(profileMode);
        recyclerView.setAdapter(adapter);

        // Taken right after the adapter is built, before any categories are loaded, and taken
        // again once the saved selection is marked.
        initialCategoryIds = adapter.getSelectedIds();

        // The button starts enabled, so the selection listener set after loading only matters if
        // something disables it in between.
        tickButton.setEnabled( true );

        showProgress();
        // The language is the first two letters of the default locale's language code, lowercased,
        // e.g. "en".
        executeCall(FensazoApi.getApiInterface().listCategories(Locale.getDefault().getLanguage().substring(0, 2).toLowerCase()), new FragmentResponseCallback<CategoriesResponse>(this) {
            @Override
            public void onSuccess(CategoriesResponse response) {
                CategoriesResponse.save(response);

                adapter.setCategories(CategoriesResponse.getInstance().getDisplayedItems());
                // Any selection change in the adapter turns the tick button back on if it is off.
                adapter.setSelectionListener(() -> {
                    if(!tickButton.isEnabled())
                        tickButton.setEnabled(true);
                });
                adapter.notifyDataSetChanged();
                // The saved interests are only requested after the categories are in the adapter,
                // because marking them loops over adapter.getCategories().
                executeCall(FensazoApi.getApiInterface().getInterestingCategories(FensazoTokenObject.getInstance().getToken()), new FragmentResponseCallback<InterestingCategoriesResponse>(CategoriesFragment.this) {
                    @Override
                    public void onSuccess(InterestingCategoriesResponse response) {
                        InterestingCategoriesResponse.save(response);
                        // With no items, nothing is marked and the earlier snapshot stays;
                        // releaseUi still hides the progress.
                        if(response.getItems() ==null) {
                            return;
                        }
                        // For each saved id, every category is scanned, e.g. saved [3,7] marks the
                        // categories with id 3 and 7; saved ids with no matching category are
                        // skipped.
                        for(int i=0; i<response.getItems().size(); i++){
                            for(CategoryObject object: adapter.getCategories()){
                                if(object.id==response.getItems().get(i))
                                    object.selected=true;
                            }
                        }
                        initialCategoryIds = adapter.getSelectedIds();
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void releaseUi() {
                        hideProgress();
                    }
                });
            }
            // The outer call hides progress only on error; on success the progress stays until the
            // nested call's releaseUi runs.
            @Override
            public void onError(int errNo, String message) {
                hideProgress();
            }
        });
    }
}
