/*
 * Builds the audiobook player screen and ties its lifecycle to a JW player view, a bound playback
 * service and an AudioBookController. onViewCreated sets up the toolbar, creates the player, adds
 * it to the activity's container at half the screen height, binds the service and then initialises
 * the controller. The lifecycle callbacks after that (start, stop, pause, save, destroy) pass
 * through to the player or the controller. The file also holds the view holders and the
 * smooth-scrolling layout manager used by the previews list, and a fullscreen handler that does
 * nothing.
 */
package ru.fensazo.android.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.configuration.Skin;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandler;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.fragment.BaseFragment;
import ru.fensazo.android.fragment.reader.BookmarkedImageView;
import ru.fensazo.android.util.ClickableRecyclerAdapter;
import ru.fensazo.android.util.Debug;
import ru.fensazo.android.view.ImageProgressView;

import unnamed.FlingSpeedScroller;
import unnamed.PlaybackServiceConnection;
import unnamed.PositionSpeedScroller;

/**
 * Hosts the audiobook player screen. The fragment itself receives the player's fullscreen changes
 * and shows or hides the action bar in onFullscreen(boolean).
 */
public final class AudioBookFragment extends BaseFragment implements VideoPlayerEvents.OnFullscreenListener {
    /**
     * The ViewBinder fills these four fields and sets them back to null on unbind, which is why
     * setPreviewAdapter checks previews for null.
     */
    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.drawer_layout) public SlidingUpPanelLayout bottomToolbarLayout;
    @BindView(R.id.bottom_drawer) public View bottomToolbarPanel;
    @BindView(R.id.previews) public RecyclerView previews;
    /**
     * Built together with the fragment. It gets the first look at menu items, and it receives
     * saved state, pause and the initForScreen call.
     */
    public final AudioBookController controller = new AudioBookController(this);
    /**
     * The same instance must reach both bindService and unbindService, because Android matches an
     * unbind to the connection object that was bound.
     */
    public ServiceConnection serviceConnection = new PlaybackServiceConnection(this);
    /**
     * Set to true when the bind is requested and to false after unbinding, so unbindService runs
     * at most once per bind.
     */
    public boolean serviceBound;
    /**
     * Stays null until onViewCreated calls setPlayer. onStart, onStop and onDestroy call
     * getPlayer() without a check, so they depend on onViewCreated having run first.
     */
    public JWPlayerView player;
    public MediaPlaybackService playbackService;
    public BaseActivity activity;
    /**
     * Found in the activity's layout, not in this fragment's own view. The player is added to it
     * in onViewCreated and removed from it in onDestroy.
     */
    public FrameLayout container;

    public JWPlayerView getPlayer() {
        return player;
    }

    @Override
    public void onDestroy() {
        // Unbinds before the player's onDestroy() and before super.onDestroy(), so the service is let go
        // while the player still exists. The player leaves the activity's container with this
        // fragment.
        unbindPlaybackService();
        getPlayer().onDestroy();
        container.removeView(getPlayer());
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the controller consumes the item, the method returns before the switch is reached.
        if (controller.onOptionsItemSelected(item)) return true;
        switch (item.getItemId()) {
            case R.id.table_of_contents:
                // Consumed with no action here, so it never falls through to the super call.
                return true;
            case android.R.id.home:
                // The up button is handled as a back press by the activity.
                getActivity().onBackPressed();
                return true;
        }
        // Items not handled above go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Set before the player's onStart() is called. An exception from it is only logged, so super.onStart() still
        // runs.
        getPlayer().setBackgroundAudio(true);
        try {
            getPlayer().onStart();
        } catch (Exception e) {
            Debug.logError(e.toString());
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // The player stops before the fragment's own stop.
        getPlayer().onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The controller writes into the same bundle after the base class has stored its state.
        controller.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller pauses after the base class's pause.
        controller.onPause();
    }

    public final void bindPlaybackService() {
        Intent intent = new Intent(getBaseActivity(), MediaPlaybackService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The binder is delivered later
        // through serviceConnection, not by this call.
        getBaseActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    public final void unbindPlaybackService() {
        // This guard stops a second unbind, since unbindService throws IllegalArgumentException
        // for a connection that is not bound.
        if (serviceBound) {
            getBaseActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // The screen is reported to analytics every time the view is created.
        BaseFensazoApp.getAnalyticsStrategy().trackScreenById(R.string.analytic_screen_audiobookscreen);

        activity = this.getBaseActivity();

        // This must come before getSupportActionBar(), which would otherwise not return this
        // toolbar's action bar.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = this.activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back);
        // SRC_ATOP paints the white_text colour only where the icon is already drawn, so the arrow
        // keeps its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.white_text), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        getBaseActivity().setToolbarTitle("");

        // A default configuration with no playlist items set.
        PlayerConfig config = new PlayerConfig.Builder().build();

        setPlayer(new JWPlayerView(getBaseActivity(), config));
        // The player starts out not in fullscreen.
        getPlayer().setFullscreen(false, false);
        // The no-op handler leaves the layout untouched on fullscreen requests. The only visible
        // change comes from this fragment's onFullscreen(boolean) hiding or showing the action bar.
        getPlayer().setFullscreenHandler(new NoOpFullscreenHandler());
        getPlayer().setSkin(Skin.ROUNDSTER);
        // This registration is what makes the player call onFullscreen(boolean) below.
        getPlayer().addOnFullscreenListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getBaseActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        container = (FrameLayout) getBaseActivity().findViewById(R.id.container);
        // The player fills the width and takes half the screen height in pixels. For example, a
        // display 1920 pixels high gives a player 960 pixels high.
        container.addView(getPlayer(), new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, metrics.heightPixels / 2));

        // The service is bound only after the player exists. The controller is initialised last.
        bindPlaybackService();
        controller.initForScreen();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Hide the action bar while the player is in fullscreen
    @Override
    public void onFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getBaseActivity().getSupportActionBar().hide();
        } else {
            getBaseActivity().getSupportActionBar().show();
        }
    }

    /**
     * Does nothing while previews is null, that is before binding or after unbinding. Each call
     * installs a new horizontal, non-reversed layout manager with scroll speed 3f.
     */
    public void setPreviewAdapter(RecyclerView.Adapter previewAdapter) {
        if (previews != null) {
            previews.setLayoutManager(new VariableScrollSpeedLinearLayoutManager(getActivity(), 3f, LinearLayoutManager.HORIZONTAL, false));
            previews.setAdapter(previewAdapter);
        }
    }

    public void setPlayer(JWPlayerView player) {
        this.player = player;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.audiobook_fragment;
    }

    /**
     * The item view must be a BookmarkedImageView, because reset and bindPreview cast it and would
     * throw ClassCastException otherwise.
     */
    class PreviewViewHolder extends RecyclerView.ViewHolder {
        public PreviewViewHolder(ClickableRecyclerAdapter<PreviewViewHolder> adapter, View itemView) {
            super(itemView);
            // A click hands this holder to the adapter's onItemClick.
            this.itemView.setOnClickListener(view -> adapter.onItemClick(PreviewViewHolder.this));
        }

        /**
         * Clears the activated state and the image so that a recycled holder shows nothing from
         * its previous item.
         */
        public void reset() {
            itemView.setActivated(false);
            ((BookmarkedImageView) itemView).setImageURI("");
            ((BookmarkedImageView) itemView).setImageDrawable(null);
        }

        public void setActivated(boolean isActive) {
            itemView.setActivated(isActive);
        }

        public void bindPreview(String imageUrl, boolean bookmark) {
            BookmarkedImageView imageView = (BookmarkedImageView) itemView;
            imageView.setImageURI(imageUrl);
            // The bookmark flag is set on every bind, so a recycled view never keeps an old
            // marker.
            imageView.setBookmarked(bookmark);
        }
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public final ImageProgressView imageView;
        public final TextView titleView;
        public ArticleViewHolder(ClickableRecyclerAdapter<ArticleViewHolder> adapter, View itemView) {
            super(itemView);
            // Both child views are looked up once per holder by id and kept for bind.
            this.imageView = ButterKnife.findById(this.itemView, R.id.image);
            this.titleView = ButterKnife.findById(this.itemView, R.id.text);

            itemView.setOnClickListener(view -> adapter.onItemClick(ArticleViewHolder.this));
        }

        public void bind(ArticleObject articleObject) {
            // A null image list or a null first entry ends up in the NullPointerException branch,
            // which clears the bitmap.
            try {
                imageView.setImageURI(articleObject.image.get(0).url);
            } catch (NullPointerException e) {
                imageView.setImageBitmap(null);
            } catch (IndexOutOfBoundsException e) {
                // Article has no image
                imageView.setImageBitmap(null);
            }

            // The title is set whatever happened with the image.
            titleView.setText(articleObject.title);
        }
    }

    // Linear layout manager with an adjustable smooth scroll speed
    public class VariableScrollSpeedLinearLayoutManager extends LinearLayoutManager {

        public Context context;
        /**
         * Fixed when the manager is built. The scrollers below receive this manager rather than
         * the value itself.
         */
        public final float scrollSpeed;

        public VariableScrollSpeedLinearLayoutManager(Context context, float scrollSpeed, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
            this.scrollSpeed = scrollSpeed;
        }

        @Override
        public void scrollToPositionWithOffset(int position, int offset) {
            RecyclerView.SmoothScroller linearSmoothScroller = new FlingSpeedScroller(this, context);
            // The offset is added to the position as an item count, so position 4 with offset 2
            // scrolls to item 6. The move is animated, where the base method would jump.
            linearSmoothScroller.setTargetPosition(position + offset);
            startSmoothScroll(linearSmoothScroller);
        }

        // This is the code to support smoothScrollToPosition
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Unlike scrollToPositionWithOffset(), this adds no offset and takes the RecyclerView's context instead of the
            // stored one.
            RecyclerView.SmoothScroller linearSmoothScroller = new PositionSpeedScroller(this, recyclerView.getContext());
            // The target is exactly the requested position.
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }

    /**
     * Constant do-nothing {@link FullscreenHandler} implementation
     */
    private class NoOpFullscreenHandler implements FullscreenHandler {

        @Override
        public void onDestroy() {

        }

        @Override
        public void onAllowRotationChanged(boolean allowRotation) {

        }

        /**
         * The given layout parameters are ignored, so the player keeps the half-height parameters
         * set in onViewCreated.
         */
        @Override
        public void updateLayoutParams(ViewGroup.LayoutParams playerLayoutParams) {

        }

        @Override
        public void onFullscreenRequested() {

        }

        @Override
        public void onFullscreenExitRequested() {

        }

        @Override
        public void setUseFullscreenLayoutFlags(boolean flags) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

    }
}
