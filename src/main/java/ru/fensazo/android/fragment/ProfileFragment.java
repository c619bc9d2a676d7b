/*
 * Runs the profile settings screen. On view creation it fills the version label,
 * interesting-category count, subscription status text and both switches from preferences, then
 * asks the server for the push setting and the category list, showing progress until the category
 * request answers. Tapping a row toggles its switch. A back press or onStop writes both switches
 * to preferences and sends the push flag to the server, while the busy flag blocks new saves as
 * long as one is pending. Category selection opens a dialog on tablets or a CategoriesFragment on
 * phones, and both report the new count through onCountChanged.
 */
package ru.fensazo.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.OnClick;

import java.io.IOException;
import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.api.callbacks.FragmentResponseCallback;
import ru.fensazo.android.api.object.InterestingCategoriesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.PushResponse;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.BackPressHandler;

public final class ProfileFragment extends BaseFragment implements ProfileCategoriesDialogFragment.Callback, BackPressHandler {

    @BindView(R.id.push_notifications_switch) public SwitchCompat pushNotifSwitch;
    @BindView(R.id.only_wifi_switch) public SwitchCompat wifiSwitch;

    @BindView(R.id.profile_interesting_count) public TextView interestingCatsView;
    @BindView(R.id.version) public TextView versionApp;
    @BindView(R.id.profile_cancel) public ImageButton burger;

    @BindView(R.id.profile_subscription_status) public TextView subscriptionStatus;

    @BindView(R.id.scroll_view) public View scrollView;

    public Dialog dialog;

    /**
     * True while a settings save is pending; it blocks handleBackPress and saveSettings, and is
     * cleared by the save callbacks and by onPause.
     */
    public boolean busy;

    /**
     * String resource id reported to analytics as the screen name when the view is created.
     */
    public int analyticScreen = R.string.analytic_screen_profilescreen;

    public boolean changed = false;

    public String filePath = "";

    @Override public int getLayoutResId() {
        return R.layout.fragment_profile;
    }

    @OnClick(R.id.profile_cancel)
    public void toggleDrawer() {

        ((MainActivity) getActivity()).toggleDrawer();
    }

    @Override
    public void onPause() {
        // Because onPause runs before onStop, clearing busy here lets the onStop save go ahead
        // even when an earlier save has not answered.
        busy = false;
        super.onPause();
    }

    @Override
    public void onCountChanged(int count) {
        // Uses the default locale's grouping, so 1234 shows as "1,234" in an English locale.
        interestingCatsView.setText(NumberFormat.getIntegerInstance().format(count));
    }

    @OnClick(R.id.categories_layout)
    public void categoriesClick() {
        // On tablets the dialog gets this fragment as its target so it can call onCountChanged
        // back; on phones the list fragment is handed onCountChanged directly as a method
        // reference.
        if (AndroidUtils.isTablet()) {
            ProfileCategoriesDialogFragment categoryFragment = new ProfileCategoriesDialogFragment();
            categoryFragment.setTargetFragment(this,0);
            categoryFragment.show(getFragmentManager(), "ProfileCategoriesDialogFragment");
        } else {
            CategoriesFragment catFragment = new CategoriesFragment();
            catFragment.setProfileCallback(true, this::onCountChanged);
            AndroidUtils.addFragment(getActivity(),catFragment);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean handleBackPress() {
        // While a save is pending this returns false and saves nothing; otherwise it starts a save
        // whose success pops the back stack, and returns true.
        if (busy)
            return false;

        showProgress();

        saveSettings(false);

        return true;
    }

    @Override
    public void onStop() {
        // keepOpen is true here, so the save response never pops the back stack.
        saveSettings(true);
        super.onStop();
    }

    public final void openGallery(int requestCode){
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // A null result means no installed app can take the pick intent, so a toast is shown
        // instead.
        if (i.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(i, requestCode);
        } else {
            showToast(0, "Cannot find Gallery application.");
        }
    }

    public final void openCamera(int requestCode){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            showToast(0, "Cannot find Camera application.");
            return;
        }
        try {
            // The new file's path is stored under "current_file" before launching, and its URI
            // goes in EXTRA_OUTPUT so the camera writes the picture to that file.
            Uri uri = Uri.fromFile(AndroidUtils.createImageFile());
            SharedPreferencesAPI.putString("current_file", uri.getPath());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, requestCode);
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be created, the camera is not started.
            showToast(0, "Cannot create file for taking picture.");
        }
    }

    /**
     * Writes both switches to preferences first, then sends the push setting to the server. With
     * keepOpen false, a successful response also pops the back stack.
     */
    public void saveSettings(boolean keepOpen) {
        // A call made during a pending save does nothing. busy is set before the request is built,
        // and the switches reach preferences before the request, so they are kept even if it
        // fails.
        if (busy)
            return;

        busy = true;

        FensazoTokenObject token = FensazoTokenObject.getInstance();
        // Without a token object nothing is stored or sent.
        if (token == null)
            return;

        SharedPreferencesAPI.putBoolean("push_notifications", pushNotifSwitch.isChecked());
        SharedPreferencesAPI.putBoolean("load_on_wifi_only", wifiSwitch.isChecked());

        // The server expects 0 when push notifications are enabled and 1 when they are disabled
        FensazoApi.getApiInterface()
                .setPushEnabled(AndroidUtils.getAndroidId(), pushNotifSwitch.isChecked() ? 0 : 1, FensazoTokenObject.getCurToken()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                // Both callbacks hide the progress and clear busy; only a successful response with
                // keepOpen false pops the back stack.
                hideProgress();
                busy = false;
                // Any exception from getting the manager or popping is only logged, with "no
                // message" when it carries none.
                if (!keepOpen) try {
                    getFragmentManager().popBackStack();
                }catch (Exception e){
                    Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                hideProgress();
                busy = false;
            }
        });
    }

    @OnClick({R.id.profile_push_notifications, R.id.profile_only_wifi})
    public void toggleSwitch(ViewGroup container) {
        // Each row is a ViewGroup whose child at index 1 must be the switch, or this cast fails.
        SwitchCompat sw = ((SwitchCompat) container.getChildAt(1));
        sw.toggle();

        // Only the push row is tracked, as on or off by its new state. Neither row's change
        // reaches preferences or the server until the next saveSettings.
        switch (container.getId()) {
            case R.id.profile_push_notifications:
                if (sw.isChecked())
                    getAnalyticsStrategy().trackPushOn();
                else
                    getAnalyticsStrategy().trackPushOff();
                break;
            case R.id.profile_only_wifi:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the hideProgress calls made in the request callbacks below.
        showProgress();

        // Cleared so the count stays blank until a stored or fetched value is set.
        interestingCatsView.setText("");

        burger.setColorFilter(getResources().getColor(R.color.white));

        BaseFensazoApp.getAnalyticsStrategy().trackScreenById(analyticScreen);

        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // For example versionName "2.1" with versionCode 40 shows as "2.1 (40)".
            versionApp.setText(info.versionName + String.format(" (%s)", info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        FensazoProfileObject profile = FensazoProfileObject.getInstance();

        // Stored categories give a count at once; a successful category response replaces it
        // later.
        if (profile.categories != null)
            interestingCatsView.setText(NumberFormat.getIntegerInstance().format(profile.categories.size()));

        int status = FensazoProfileObject.getStatus();

        // Subscription status codes of the profile
        switch (status) {
            // Codes 0 and any code not listed, such as 3 or 5, fall through to the inactive text.
            case 1: {
                subscriptionStatus.setText(getContext().getString(R.string.basic_subscription));
                break;
            }
            case 6: {
                subscriptionStatus.setText(getContext().getString(R.string.premium_subscription));
                break;
            }
            case 4: {
                subscriptionStatus.setText(getContext().getString(R.string.try_and_buy_subscription));
                break;
            }
            case 2: {
                subscriptionStatus.setText(getContext().getString(R.string.susended_subscription));
                break;
            }
            case 0:
            default: {
                subscriptionStatus.setText(getContext().getString(R.string.inactiva_subscription));
                break;
            }
        }

        // The stored push value shows first and is replaced by the server's value if that request
        // succeeds.
        pushNotifSwitch.setChecked(SharedPreferencesAPI.getBoolean("push_notifications"));
        wifiSwitch.setChecked(SharedPreferencesAPI.getBoolean("load_on_wifi_only"));

        executeCall(FensazoApi.getApiInterface().getPushSettings(AndroidUtils.getAndroidId(),
                FensazoTokenObject.getCurToken()),
                new FragmentResponseCallback<PushResponse>(ProfileFragment.this) {
                    @Override
                    public void onSuccess(PushResponse response) {
                        // disable 0 means enabled, so a response with disable 1 unchecks the
                        // switch.
                        pushNotifSwitch.setChecked(response.disable == 0);
                    }
                });

        // Only this request's callbacks hide the progress shown above; the push-settings request
        // does not.
        executeCall(FensazoApi.getApiInterface().getInterestingCategories(FensazoTokenObject.getInstance().getToken()),
                new FragmentResponseCallback<InterestingCategoriesResponse>(ProfileFragment.this) {
                    @Override
                    public void onSuccess(InterestingCategoriesResponse response) {
                        InterestingCategoriesResponse.save(response);
                        // The response is saved even when it has no items. The count then keeps
                        // its earlier value, but the progress is still hidden.
                        if (response.getItems() == null) {
                            hideProgress();
                            return;
                        }
                        onCountChanged(response.getItems().size());
                        hideProgress();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // On error the count keeps its earlier value.
                        hideProgress();
                    }
                });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // 14: gallery permission request, 15: camera permission request
        switch (requestCode){
            case 14 : {
                // The gallery opens when at least one result came back, the camera when at least
                // two did. dialog must already be set, since it is dismissed after opening.
                if(grantResults.length>0){
                    openGallery(14);
                    dialog.dismiss();
                }
            }
            break;
            case 15:{
                if (grantResults.length > 1) {
                    openCamera(15);
                    dialog.dismiss();
                }
            }
            break;
        }

    }

    public final void showToast(int errorCode, String message){
        int messageResId = 0;
        // Only code 1006 maps to a string resource; any other code, including the 0 passed by
        // openGallery and openCamera, shows the given message text.
        switch (errorCode){
            case 1006:
                messageResId = R.string.already_bound;
                break;
        }

        if(messageResId == 0){
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT).show();
        }
    }
}
