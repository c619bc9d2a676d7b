/*
 * Base dialog fragment that hands its work to a Presenter created in onAttach. onCreateView,
 * onViewCreated, onPause and onDestroyView all call that presenter, so onAttach must run first.
 * Network calls started through executeCall are cancelled on every pause.
 */
package ru.fensazo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import retrofit2.Call;
import retrofit2.Callback;

import ru.fensazo.android.util.Presenter;

public class BaseDialogFragment extends DialogFragment {
	public Presenter presenter;

	@Override
	public void onPause() {
		super.onPause();
		// Calls queued through executeCall are cancelled here, so their callbacks do not run after
		// the dialog is paused.
		presenter.cancelCalls();
	}

	public <T> void executeCall(final Call<T> call, final Callback<T> callback) {
		presenter.enqueueCall(call, callback);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter.unbindView();
	}

	public void hideProgress() {
		presenter.hideProgress();
	}

	public void showProgress() {
		presenter.showProgress();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The presenter lives from attach onward; each later lifecycle method depends on it being
		// non-null.
		presenter = new Presenter(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		presenter.hideKeyboard();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		presenter.bindFragment(this, view);
	}
}
