/*
 * Fragment that acts as a full-screen dialog. show adds it with fade animations into the
 * activity's fragments_layout container. hide, also reached through handleBackPress, hides the
 * keyboard, restores a recorded soft-input mode and removes the fragment.
 */
package ru.fensazo.android.dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.fensazo.android.R;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.BackPressHandler;

public abstract class BaseFullscreenDialog extends Fragment implements BackPressHandler {

    /**
     * -1 means no mode was recorded, so restoreSoftInputMode does nothing.
     */
    public int savedSoftInputMode = -1;

    /**
     * Shows the dialog in fragments_layout unless the top fragment is already of the same class.
     *
     * @param activity host activity
     */
    public void show(FragmentActivity activity) {
        // An already added instance is not added a second time.
        if (isAdded()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getFragments() != null && !fm.getFragments().isEmpty()) {
            // Looks only at the last fragment in the manager.
            Fragment topFragment = fm.getFragments().get(fm.getFragments().size() - 1);
            // Classes are compared by name, so any instance of the same subclass on top blocks a
            // second one.
            if (null != topFragment && topFragment.getClass().getName().equals(getClass().getName())) {
                return;
            }
        }

        try {
            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .setCustomAnimations(R.anim.alpha_fade_in, R.anim.alpha_fade_out)
                    .add(R.id.fragments_layout, this).commit();

        } catch (IllegalStateException e) {
            // A commit rejected by the manager, for example after state was saved, is logged and
            // the dialog stays hidden.
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleBackPress() {
        hide();
        // Always consumes the back press.
        return true;
    }

    public void hide() {
        AndroidUtils.hideKeyboard(getActivity());
        restoreSoftInputMode();
        // A fragment not attached to a manager has nothing to remove.
        if (getFragmentManager() != null) {
            try {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.alpha_fade_in, R.anim.alpha_fade_out)
                        .remove(this)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void restoreSoftInputMode() {
        if (savedSoftInputMode == -1) {
            return;
        }

        getActivity().getWindow().setSoftInputMode(savedSoftInputMode);
    }
}
