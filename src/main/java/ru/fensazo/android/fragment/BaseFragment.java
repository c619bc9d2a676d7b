/*
 * Base for the app's fragments. It builds the common lifecycle around a Presenter created in
 * onAttach: it inflates the layout from getLayoutResId, binds the view, cancels calls on pause and
 * unbinds the view after destruction. A refresh broadcast receiver is registered on each resume
 * and removed on each pause, and a broadcast triggers onRefresh. The constructor stores an
 * analytics screen name in the arguments, which onResume sends to the tracker; because of this,
 * arguments always exist after construction.
 */
package ru.fensazo.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.SharedPreferencesAPI;
import ru.fensazo.android.fragment.reader.ReaderFragment;
import ru.fensazo.android.util.Debug;
import ru.fensazo.android.util.Presenter;
import ru.fensazo.android.util.analytics.AnalyticsStrategy;

/**
 * Base Fragment class.
 * @see BaseActivity
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Created in onAttach; every method that uses it without a check needs the fragment to be
	 * attached.
	 */
	public Presenter presenter;
	public BroadcastReceiver refreshReceiver = null;
	/**
	 * Uptime set in onCreate, then set to Long.MAX_VALUE after the first onFirstShow call.
	 */
	public long createTime;
	public Handler handler = new Handler();

	public abstract int getLayoutResId();

	public BaseFragment() {
		super();

		// Screen name for analytics: the class name without the "Fragment" suffix
		String screenName = this.getClass().getSimpleName();
		// indexOf greater than 0 is required, so "BrowserFragment" becomes "Browser" while a class
		// named just "Fragment" keeps its full name.
		int suffixIndex = screenName.indexOf("Fragment");
		if (suffixIndex > 0)
			screenName = screenName.substring(0, suffixIndex);
		putStringArgument("screenName", screenName);
	}

	public void showProgress() {
		presenter.showProgress();
	}

	public final void unregisterRefreshReceiver() {
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		presenter.cancelCalls();
		// onFirstShow runs at the first pause after creation only; the creation time is then
		// moved out of reach so the condition fails on later pauses.
		if (createTime < SystemClock.uptimeMillis() + 50) {
			onFirstShow();
			createTime = Long.MAX_VALUE;
		}
		this.unregisterRefreshReceiver();
	}

	public void onFirstShow() {

	}

	public void onVisibilityChanged(boolean visible) {

	}

	public <T> void executeCall(final Call<T> call, final Callback<T> callback) {
		presenter.enqueueCall(call, callback);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The unbind runs 500 ms after the view is destroyed, not at once.
		handler.postDelayed(presenter::unbindView, 500);
	}

	public <T> T getArgument(String key) {
		// Unchecked cast: the caller's expected type decides T, and a mismatch fails only where
		// the value is used.
		return (T) getArguments().get(key);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registration happens on every resume and the receiver is removed in onPause(). A second
		// registration without a removal would overwrite the field and leave the earlier receiver
		// registered.
		registerRefreshReceiver();
		if (!(this instanceof ReaderFragment))
			Presenter.unbindAll();
		String screenName = getArgument("screenName");

		if (screenName != null) {
			// Uses the name stored by the constructor, for example "Articles" for
			// ArticlesFragment.
			getAnalytics().getTracker().setScreenName(screenName);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		createTime = SystemClock.uptimeMillis();
		// An exception from super.onCreate is printed and swallowed, so creation goes on.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// The action is the package name followed by "Refresh"; senders must use exactly this
		// string.
		intentFilter.addAction(BaseFensazoApp.getAppContext().getPackageName() + "Refresh");
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The action is checked again, and only a match calls the subclass's onRefresh.
				if (intent.getAction().equals(BaseFensazoApp.getAppContext().getPackageName() + "Refresh")) {
					onRefresh();
				}
			}
		};
		// The field is set before registering, so if registration throws the field still points to
		// a receiver that was never registered.
		this.refreshReceiver = broadcastReceiver;
		try {
			getActivity().registerReceiver(this.refreshReceiver, intentFilter);
		} catch (Exception ex) {
			Debug.logError(ex.toString());
		}
	}

	public void onRefresh() {

	}

	public final void ensureArguments() {
		if (getArguments() == null)
			setArguments(new Bundle());
	}

	public BaseFensazoApp.Analytics getAnalytics() {
		return BaseFensazoApp.getAnalytics();
	}

	public AnalyticsStrategy getAnalyticsStrategy() {
		return BaseFensazoApp.getAnalyticsStrategy();
	}

	public BaseActivity getBaseActivity() {
		return presenter.getActivity();
	}

	public void hideProgress() {
		// Unlike showProgress, this checks for null, so it can be called before onAttach.
		if (presenter != null) {
			presenter.hideProgress();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		presenter = new Presenter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every subclass gets an options menu, so its onCreateOptionsMenu and
		// onOptionsItemSelected run.
		setHasOptionsMenu(true);

		// this is where current fragment stored
		if (getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).currentFragment = this;

		presenter.hideKeyboard();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(this.getLayoutResId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		presenter.bindFragment(this, view);
	}

	/**
	 * Priority: an Integer argument under `argument`, then the preference under `pref`, then
	 * defaultValue. For example, with no such argument and a preference holding 5, the result is
	 * 5. When both keys are null, defaultValue is returned. A non-Integer argument value is
	 * ignored.
	 */
	public int getIntParam(@Nullable String argument, @Nullable String pref, int defaultValue) {
		int result = defaultValue;
		Object value;

		if (argument != null) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				value = bundle.get(argument);
				if (value instanceof Integer) {
					return (int) value;
				}
			}
		}
		if (pref != null)
			result = SharedPreferencesAPI.getInt(pref, defaultValue);

		return result;
	}

	public void putIntArgument(String key, int value) {
		// Creates an empty Bundle first if none exists, so the put never meets null arguments.
		ensureArguments();
		getArguments().putInt(key, value);
	}

	public void putStringArgument(String key, String value) {
		ensureArguments();
		getArguments().putString(key, value);
	}

	public void putStringArrayArgument(String key, String[] value) {
		ensureArguments();
		getArguments().putStringArray(key, value);
	}
}
