/*
 * Shows a single web page inside the app, with a back arrow in the toolbar. The title and URL are
 * stored as arguments by setTitleAndUrl and read in onViewCreated, so that call must come before
 * the view is created. The WebView clears its cache, enables JavaScript and loads every link
 * itself; each navigation is logged.
 */
package ru.fensazo.android.fragment;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.dialog.FensazoSearchDialog;

public final class BrowserFragment extends BaseFragment {

	@BindView(R.id.toolbar)
	public Toolbar toolbar;

	@BindView(R.id.webViewEmbedded)
	public WebView webView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Reported as the issue preview screen every time the view is created.
		BaseFensazoApp.getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_previewissuescreen);

		getBaseActivity().setSupportActionBar(toolbar);

		ActionBar actionBar = getBaseActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
		drawable.setColorFilter(getResources().getColor(R.color.white_text), PorterDuff.Mode.SRC_ATOP);
		actionBar.setHomeAsUpIndicator(drawable);
		// Arguments always exist here because the BaseFragment constructor adds the screen name. A
		// missing "title" only yields null.
		getBaseActivity().setToolbarTitle(getArguments().getString("title"));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Passing true also removes the cached files on disk, so the page is fetched fresh.
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				return handleUrl(url);
			}

			// This overload is the one called on API 24 and above; the string form covers older
			// releases. Both lead to handleUrl.
			@Override
			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
				return handleUrl(request.getUrl().toString());
			}

			public final boolean handleUrl(String url) {
				Log.i("DEBUG", "shouldOverrideUrlLoading() URL : " + url);

				// Returning false lets the WebView load each URL itself instead of handing it to
				// another app.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		webView.loadUrl(getArguments().getString("url"));
	}

	/**
	 * Uses putStringArgument, which creates the arguments bundle when missing; the values are read
	 * once, in onViewCreated.
	 */
	public void setTitleAndUrl(String title, String url) {
		putStringArgument("title", title);
		putStringArgument("url", url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(FensazoSearchDialog.handleMenuItem(this, item))
			return true;

		if (item.getItemId() == android.R.id.home) {
			// The home arrow acts like the system back button; the method then returns true,
			// marking the item as handled.
			getActivity().onBackPressed();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		try {
			inflater.inflate(R.menu.main_fragment, menu);

			for (int i = 0; i < menu.size(); i++) {
				Drawable drawable = menu.getItem(i).getIcon();

				if (drawable != null) {
					drawable.mutate();
					drawable.setColorFilter(getResources().getColor(R.color.icon_main_color),
							PorterDuff.Mode.SRC_ATOP);
				}
			}
			// The shared main menu is reused, but search is hidden on this screen. If the item is
			// missing, the exception is caught, printed and logged.
			menu.findItem(R.id.search).setVisible(false);
			super.onCreateOptionsMenu(menu, inflater);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_browser;
	}
}
