/*
 * A RecyclerView holder for one magazine issue tile. It shows the cover image, a favourite check
 * box, the labels, a free or lock badge and a download progress bar, and it forwards cover clicks
 * to the owning IssuesAdapter. ButterKnife fills the views in the constructor, and bind can then
 * be called for each issue. Toggling the favourite box calls the favourite or unfavourite API with
 * the current token and updates the issue's in_favorite flag at once; on removal it also asks the
 * adapter to drop the item. updateProgress is a separate path that shows download state over the
 * cover.
 */
package ru.fensazo.android.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import ru.fensazo.android.R;
import ru.fensazo.android.activity.MainActivity;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.callbacks.EmptyCallback;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.MagazineObject;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;

import unnamed.AddFavoriteCallback;
import unnamed.RemoveFavoriteCallback;

public class IssueViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.issue_cover_view)
    public ImageProgressView issueCoverView;
    @BindView(R.id.favourite_check_box)
    public CheckBox favorite;
    @BindView(R.id.magazin_name_text_view)
    public TextView magazineName;
    @BindView(R.id.date_and_number_text_view)
    public TextView dateText;
    @BindView(R.id.have_articles_icon)
    public ImageView articles;
    @BindView(R.id.read_later_layout)
    public View readLaterLayout;
    @BindView(R.id.coming_soon_layout)
    public View comingSoonLayout;
    @BindView(R.id.dim_picture_layout)
    public View dimLayout;
    @BindView(R.id.free_image_view)
    public ImageView freeImageView;
    @BindView(R.id.issue_download_progress)
    public CustomProgressBar progressBar;

    /**
     * Receives click, long-click and removal requests from this holder.
     */
    public final IssuesListLayout.IssuesAdapter listener;

    /**
     * One callback of each kind per holder, reused for every favourite request this holder makes.
     */
    public EmptyCallback<Integer> addFavoriteCallback = new AddFavoriteCallback(this);
    public EmptyCallback<Integer> removeFavoriteCallback = new RemoveFavoriteCallback(this);

    public IssueViewHolder(IssuesListLayout.IssuesAdapter listener, View itemView) {
        super(itemView);
        this.listener = listener;
        // Fills the annotated fields, so no view field can be used before this line.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Call before rebinding a recycled holder. bind sets the checked state before it attaches its
     * own listener, so a listener left from a previous issue would react to that setChecked and
     * send a request for the wrong issue.
     */
    public void clearFavoriteListener() {
        favorite.setOnCheckedChangeListener(null);
    }

    @OnClick(R.id.issue_cover_view)
    public void click() {
        listener.onItemClick(this);
    }

    @OnLongClick(R.id.issue_cover_view)
    public boolean longClick() {
        // The adapter's result is returned, so the adapter decides whether the long press is
        // consumed.
        return listener.onItemLongClick(this);
    }

    public void bind(IssueObject issueObject, MagazineObject magazineObject, boolean hasVerticalDirection) {
        // A vertical list uses the large cover URL, otherwise the regular one.
        issueCoverView.setImageURI(hasVerticalDirection ? issueObject.getLargeImageUrl() : issueObject.getImageUrl());

        // Set before the listener is attached, so restoring the stored state triggers no API call.
        favorite.setChecked(issueObject.in_favorite == 1);
        favorite.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Without authentication the box is forced back to unchecked and a login dialog is
            // shown instead of sending a request.
            if (FensazoProfileObject.skipAuth) {
                MainActivity.showLoginDialog(itemView.getContext());
                favorite.setChecked(false);
                return;
            }
            if (isChecked) {
                FensazoApi.getApiInterface().favoriteIssue(issueObject.id,
                                                   FensazoTokenObject.getInstance().getToken())
                        .enqueue(addFavoriteCallback);
                // The flag is updated before the request completes, so a rebind already shows the
                // new state.
                issueObject.in_favorite = 1;
            } else {
                FensazoApi.getApiInterface().unfavoriteIssue(issueObject.id,
                                                      FensazoTokenObject.getInstance().getToken())
                        .enqueue(removeFavoriteCallback);
                issueObject.in_favorite = 0;
                // Unfavouriting also asks the adapter to remove this tile.
                listener.removeItem(this);
            }
        });

        articles.setVisibility(issueObject.has_articles == 1 ? View.VISIBLE : View.GONE);

        magazineName.setText(magazineObject.name);
        dateText.setText(issueObject.getShortNumAndDate(magazineObject));
        SubscriptionInfoResponse.get();
        int freeIcon;
        // Outside distribution model 2, the free badge is hidden for a logged-in user with an
        // active subscription, or for any issue whose free is not 1. In model 2 it shows only when
        // free is 1 and the profile status is 0. For example, free 1 in model 1 with skipAuth true
        // shows the badge.
        if (FensazoProfileObject.getDistributionModel() != 2) {
            freeIcon = ((!FensazoProfileObject.skipAuth && SubscriptionInfoResponse.isSubscriptionActive()) || issueObject.free != 1) ?
                    View.GONE : View.VISIBLE;
            freeImageView.setImageResource(R.drawable.free_light);
        } else {
            freeIcon = issueObject.free == 1 && FensazoProfileObject.getStatus() == 0 ?
                    View.VISIBLE : View.GONE;
            freeImageView.setImageResource(R.drawable.free_light);
        }
        // free 2 overrides both cases: unless the status is 6 or authentication was skipped, the
        // lock image replaces the free one and is shown.
        if (issueObject.free == 2 && FensazoProfileObject.getStatus() != 6 && !FensazoProfileObject.skipAuth) {
            freeImageView.setImageResource(R.drawable.lock);
            freeIcon = View.VISIBLE;
        }
        freeImageView.setVisibility(freeIcon);
        // bind always hides the progress bar, so a download in progress has to be shown again
        // through updateProgress.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Null hides the bar, -1 makes it indeterminate, any other value is shown as determinate
     * progress. The dim layer shown with the bar is hidden with it.
     */
    public void updateProgress(Integer progress) {
        if (progress == null) {
            // The dim layer is hidden only when the bar was visible, so a dim layer shown while
            // the bar is hidden is left as it is.
            if (progressBar.getVisibility() == View.VISIBLE) {
                dimLayout.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        } else {
            dimLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // progress is known to be non-null here, so comparing it with -1 unboxes it.
            if (progress == -1) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(progress);
            }
        }
    }
}
