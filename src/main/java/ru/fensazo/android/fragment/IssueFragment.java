/*
 * Shows one issue and routes each user action through an access check before it acts.
 * onViewCreated decodes the issue and magazine from the JSON arguments, fills the toolbar and
 * views, and wires the buttons. Read, download and buy first check connectivity or the cache, then
 * call withAccess. On success withAccess writes the issue back into the arguments, so a bought
 * flag survives a rebuilt view, refreshes the price row and runs the action. checkAccessThen and
 * the no-connection dialogs are static and take the fragment or context as a parameter, not this
 * instance.
 */
package ru.fensazo.android.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.callbacks.ResponseCallback;
import ru.fensazo.android.api.download.DownloadManager;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoResponse;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.ImageObject;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.Articles;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.view.ImageProgressView;
import ru.fensazo.android.view.SubscribeButtonLayout;

/**
 * Issue screen: cover, title and description of one issue with read, download, previews and, for
 * distribution model 2, buy. Arguments: "issue" and "magazine" (JSON), optional "articleId".
 */
public final class IssueFragment extends BaseFragment {

    /**
     * Decoded from the "issue" argument on each onViewCreated; after a purchase its bought flag is
     * set locally.
     */
    public IssueObject issue;
    /**
     * Null when the "magazine" argument is missing or is JSON null. Uses below check for that,
     * except getLongNumAndDate, which receives it as is.
     */
    public MagazineObject magazine;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_issue;
    }

    /**
     * Both objects go in as Gson JSON, which onViewCreated reads back. It is called again after
     * access is granted, so the stored issue keeps bought = 1.
     */
    public void putIssueArguments(IssueObject issue, MagazineObject magazine) {
        putStringArgument("issue", new Gson().toJson(issue));
        putStringArgument("magazine", new Gson().toJson(magazine));
    }

    /**
     * read() reads this back, defaulting to 0 when it opens the reader.
     */
    public void setArticleId(int articleId) {
        putIntArgument("articleId", articleId);
    }

    /**
     * A null context, such as a detached fragment's activity, is ignored, so the builder is never
     * called with null.
     */
    public static void showNoConnectionDialog(Context context) {
        if (context == null) return;
        new AlertDialog.Builder(context, R.style.LightAlertDialogStyle)
                .setMessage(R.string.no_connection)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showNoConnection(Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null) {
            showNoConnectionDialog(fragment.getActivity());
        }
    }

    /**
     * Runs callback when the user may open the issue: guests only free issues (others are sent to
     * sign in); distribution model 2 bought or free issues, the rest after buying them with credit
     * (v2/issue.buy), which reloads the profile and its credit; other models free issues or an
     * active subscription, else the subscribe dialog.
     */
    public static void checkAccessThen(BaseFragment fragment, IssueObject issue, DownloadManager.Callback<Void> callback) {
        final Context context = fragment.getActivity();
        // Guest mode is checked first, so distribution model and subscription never matter for
        // guests.
        if (FensazoProfileObject.skipAuth) {
            if (issue.isFree()) {
                callback.onSuccess(null);
            } else {
                MainActivity.showLoginDialog(context);
            }
        } else if (FensazoProfileObject.getDistributionModel() == 2) {
            if (issue.isBought() || issue.isFree()) {
                callback.onSuccess(null);
            } else {
                // The confirmation quotes the issue price and the profile credit. Only Buy makes
                // the call; Cancel just closes the dialog without calling callback.
                new AlertDialog.Builder(context, R.style.LightAlertDialogStyle)
                        .setMessage(context.getString(R.string.buy_issue_confirm, issue.amount, FensazoProfileObject.getCredit()))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(R.string.buy, (dialog, which) -> fragment.executeCall(
                                FensazoApi.getApiInterface().buyIssue(issue.id, FensazoTokenObject.getCurToken()),
                                new ResponseCallback<FensazoResponse>() {
                                    @Override
                                    public void onSuccess(FensazoResponse response) {
                                        // Marks the local copy as bought, so isBought passes next
                                        // time without a request; withAccess then stores it
                                        // through putIssueArguments.
                                        issue.bought = 1;
                                        ((MainActivity) context).loadSubscriptionStatus(false);
                                        callback.onSuccess(null);
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        new AlertDialog.Builder(context, R.style.LightAlertDialogStyle)
                                                .setMessage(R.string.buy_error)
                                                .setPositiveButton(R.string.ok, (d, w) -> d.dismiss()).show();
                                        // The failure is passed to the caller. withAccess ignores
                                        // it, so the guarded action does not run.
                                        callback.onError(new Exception(message));
                                    }
                                }))
                        .show();
            }
        } else if (issue.isFree() || SubscriptionInfoResponse.isSubscriptionActive()) {
            callback.onSuccess(null);
        } else {
            SubscribeButtonLayout.showSubscribeDialog(context);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are parsed on every view creation, so a bought state saved by
        // putIssueArguments is picked up when the view is rebuilt.
        issue = new Gson().fromJson(getArguments().getString("issue"), IssueObject.class);
        magazine = new Gson().fromJson(getArguments().getString("magazine"), MagazineObject.class);

        getBaseActivity().setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ActionBar actionBar = getBaseActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // SRC_ATOP tints the back icon with the white text colour and keeps its shape.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back);
        upArrow.setColorFilter(getResources().getColor(R.color.white_text), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);
        getBaseActivity().setToolbarTitle(magazine != null ? magazine.name : "");

        ((ImageProgressView) view.findViewById(R.id.issue_cover_view)).setImageURI(issue.getLargeImageUrl());
        ((TextView) view.findViewById(R.id.magazin_name_text_view)).setText(magazine != null ? magazine.name : "");
        ((TextView) view.findViewById(R.id.date_and_number_text_view)).setText(issue.getLongNumAndDate(magazine));
        ((TextView) view.findViewById(R.id.issue_text)).setText(issue.description);

        view.findViewById(R.id.read_button).setOnClickListener(v -> read());
        view.findViewById(R.id.download_button).setOnClickListener(v -> download());
        view.findViewById(R.id.previews_button).setOnClickListener(v -> openPreviews(0));
        // The previews button is hidden when the issue has no preview groups.
        view.findViewById(R.id.previews_button).setVisibility(getPreviewUrls().length > 0 ? View.VISIBLE : View.GONE);
        // Buy needs a network. Its action is empty because withAccess does the work: after a
        // purchase it stores the bought issue and refreshes the price row, which then hides.
        view.findViewById(R.id.buy_button).setOnClickListener(v -> {
            if (!Connectivity.isNetworkAvailable()) {
                showNoConnectionDialog(getActivity());
                return;
            }
            withAccess(() -> { });
        });
        // Sets the price row for the state read from the arguments.
        updatePrice();
    }

    /**
     * Runs then once the user may open this issue (see checkAccessThen), after keeping its bought
     * state in the "issue" argument and refreshing the price.
     */
    private void withAccess(Runnable then) {
        checkAccessThen(this, issue, new DownloadManager.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                putIssueArguments(issue, magazine);
                updatePrice();
                then.run();
            }

            @Override
            public void onError(Throwable cause) {
            }
        });
    }

    /**
     * Price and buy button only for distribution model 2 issues that are neither bought nor free.
     */
    public void updatePrice() {
        View view = getView();
        if (view == null) return;
        // Example: model 2, amount 50, neither bought nor free shows "50 CRED.". The text is set
        // even when the row stays hidden.
        boolean forSale = FensazoProfileObject.getDistributionModel() == 2 && !issue.isBought() && !issue.isFree();
        ((TextView) view.findViewById(R.id.price)).setText(issue.amount + " " + "CRED.");
        view.findViewById(R.id.price_layout).setVisibility(forSale ? View.VISIBLE : View.GONE);
    }

    public void read() {
        // Offline reading goes ahead only when a cached copy exists. Otherwise the dialog shows
        // and no access check runs.
        if (!Connectivity.isNetworkAvailable() && !DownloadManager.hasIssueCache(issue.id, true)) {
            showNoConnectionDialog(getActivity());
            return;
        }
        withAccess(() -> {
            // Audiobooks open their own player activity, and radio magazines send the issue's
            // stream URL to the radio manager. Everything else opens the reader at the "articleId"
            // argument, or 0 when it is absent.
            if (magazine != null && magazine.getType() == MagazineObject.CONTENT_TYPE_AUDIOBOOK) {
                ru.fensazo.android.mediaplayer.AudioBookActivity.open(getActivity(), issue);
                return;
            }
            if (magazine != null && magazine.getType() == MagazineObject.CONTENT_TYPE_STREAM_RADIO) {
                ru.fensazo.android.radio.player.RadioManager.getInstance(getActivity().getApplicationContext())
                        .sendCommand(issue.streamUrl);
                return;
            }
            Articles.openReader(getActivity(), issue, getIntParam("articleId", null, 0));
        });
    }

    public void download() {
        // An issue that is already cached gets a toast before any network or access check, so this
        // method does not start its download again.
        if (DownloadManager.hasIssueCache(issue.id, true)) {
            Toast.makeText(getActivity(), R.string.issue_already_downloaded, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Connectivity.isNetworkAvailable()) {
            showNoConnectionDialog(getActivity());
            return;
        }
        withAccess(() -> {
            // The title falls back to an empty string without a magazine. The analytics event is
            // sent after downloadIssue returns.
            DownloadManager.downloadIssue(issue.id, magazine != null ? issue.getTitle(magazine) : "");
            getAnalyticsStrategy().trackDownloadStarted(issue.id);
        });
    }

    /**
     * Gives one URL per preview group, each inner list of image sizes giving its large image. A
     * null previews list gives an empty array, which hides the previews button.
     */
    public String[] getPreviewUrls() {
        ArrayList<String> urls = new ArrayList<>();
        if (issue.previews != null) {
            for (ArrayList<ImageObject> preview : issue.previews) {
                urls.add(ImageObject.getLargeImage(preview));
            }
        }
        return urls.toArray(new String[0]);
    }

    /**
     * position is the preview to open first; the previews button passes 0. The title is empty when
     * there is no magazine.
     */
    public void openPreviews(int position) {
        PreviewsFragment fragment = new PreviewsFragment();
        fragment.putArguments(position, magazine != null ? issue.getTitle(magazine) : "", getPreviewUrls());
        AndroidUtils.showFragmentWithBackStack(getActivity(), fragment, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the system Back button.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
