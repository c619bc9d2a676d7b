/*
 * Mirrors a JW player's state into a MediaSessionCompat and a notification, and passes the
 * session's transport commands back to the player. The constructor registers this object for
 * eleven player and ad events, and release removes the same eleven. Play, pause and buffer events
 * go through updatePlaybackState, which uses computeActions to build the session state and the
 * notification buttons. Playlist events and onError maintain playlist, playlistIndex and hasError,
 * which computeActions reads. While an ad plays, the notification is removed and the session flags
 * are cleared until the ad completes, fails or is skipped.
 */
package ru.fensazo.android.mediaplayer;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

import ru.fensazo.android.R;

import unnamed.ArtworkDownloadTask;

public class MediaSessionManager implements VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnPauseListener, VideoPlayerEvents.OnBufferListener, VideoPlayerEvents.OnErrorListenerV2, VideoPlayerEvents.OnPlaylistListener, VideoPlayerEvents.OnPlaylistItemListener, VideoPlayerEvents.OnPlaylistCompleteListener, AdvertisingEvents.OnAdPlayListenerV2, AdvertisingEvents.OnAdErrorListener, AdvertisingEvents.OnAdSkippedListenerV2, AdvertisingEvents.OnAdCompleteListenerV2 {

    /**
     * Created in the constructor and released in release(). getSession() exposes it so the service
     * can route media-button intents to it.
     */
    public MediaSessionCompat session;
    public JWPlayerView player;
    /**
     * Only the latest download is kept. A new playlist item cancels the previous one.
     */
    public DownloadImageTask artworkTask;
    /**
     * Once onError sets it, it stays true for the life of this manager, so IDLE then maps to
     * STATE_ERROR with no base actions.
     */
    public boolean hasError;
    /**
     * Null until the player reports a playlist. computeActions treats null as having no items.
     */
    public List<PlaylistItem> playlist;
    /**
     * Set by onPlaylistItem and reset to 0 by onPlaylistComplete.
     */
    public int playlistIndex;

    /**
     * Constructs MediaSession instance
     *
     * @param context Context used to create the media session.
     * @param player  JWPlayerView instance. The media session will track and update state/media info
     *                associated with this JWPlayerView.
     */
    public MediaSessionManager(Context context, JWPlayerView player) {
        this.player = player;
        session = new MediaSessionCompat(context, MediaSessionManager.class.getSimpleName());
        // onAdComplete, onAdError and onAdSkipped restore this same flags value after onAdPlay has
        // cleared it.
        session.setFlags(3);
        session.setCallback(new MediaSessionManager.MediaSessionCallback(player));
        player.addOnPlayListener(this);
        player.addOnPauseListener(this);
        player.addOnBufferListener(this);
        player.addOnErrorListenerV2(this);
        player.addOnPlaylistListener(this);
        player.addOnPlaylistItemListener(this);
        player.addOnPlaylistCompleteListener(this);
        player.addOnAdPlayListenerV2(this);
        player.addOnAdErrorListener(this);
        player.addOnAdSkippedListenerV2(this);
        player.addOnAdCompleteListenerV2(this);
    }

    /**
     * Starts from the session's current state, so fields that are not set again carry over. The
     * very first update has no state and starts empty.
     */
    public final PlaybackStateCompat.Builder createStateBuilder() {
        PlaybackStateCompat state = session.getController().getPlaybackState();
        return state == null?new PlaybackStateCompat.Builder():new PlaybackStateCompat.Builder(state);
    }

    /**
     * Picks a base mask for the state, then adds skip bits. For example, PAUSED with 3 items at
     * index 0 gives 333 plus SKIP_TO_NEXT. IDLE with an error gives 0 for the base mask, but the
     * skip bits can still be added.
     */
    public final long computeActions(PlayerState state) {
        long actions = 0;
        switch(state) {
            case IDLE:
                actions = this.hasError?0:(this.playlist != null && this.playlist.size() >= 1?PlaybackStateCompat.ACTION_PLAY:0);
                break;
            case BUFFERING:
            case PLAYING:
                // BUFFERING uses the same mask as PLAYING.
                actions = 331;
                break;
            case PAUSED:
                actions = 333;
        }

        // A next item exists when at least two items remain from the current one. With 3 items,
        // index 1 gives 3 - 1 = 2 and adds it, while index 2 gives 1 and does not.
        if (this.playlist != null && this.playlist.size() - this.playlistIndex > 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        if (this.playlistIndex > 0 && this.playlist != null && this.playlist.size() > 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        return actions;
    }

    /**
     * Each call publishes a new session state and reposts the notification with the same action
     * mask. The speed is always 1.0 and the position comes from the player.
     */
    public final void updatePlaybackState(PlayerState state) {
        PlaybackStateCompat.Builder builder = this.createStateBuilder();
        long actions = this.computeActions(state);
        builder.setActions(actions);
        int playbackState = PlaybackStateCompat.STATE_NONE;
        switch(state) {
            case IDLE:
                // IDLE means stopped unless an error was recorded.
                playbackState = this.hasError?PlaybackStateCompat.STATE_ERROR:PlaybackStateCompat.STATE_STOPPED;
                break;
            case BUFFERING:
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case PLAYING:
                playbackState = PlaybackStateCompat.STATE_PLAYING;
                break;
            case PAUSED:
                playbackState = PlaybackStateCompat.STATE_PAUSED;
        }

        builder.setState(playbackState, this.player.getPosition(), 1.0F);
        this.session.setPlaybackState(builder.build());
        this.updateNotification(actions);
    }

    public final void updateNotification(long actions) {
        NotificationCompat.Builder builder = MediaNotificationUtil.buildNotification(player.getContext(), session);
        builder = addNotificationActions(builder, actions);
        NotificationManager notificationManager = (NotificationManager)this.player.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so each update replaces the previous notification. release() and onAdPlay
        // cancel the same id.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Buttons are added in the order previous, pause, play, next, which is the order they appear
     * in. Each is added only when its action bit is set in the mask.
     */
    public final NotificationCompat.Builder addNotificationActions(NotificationCompat.Builder builder, long actions) {
        if ((actions & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0L) {
            builder.addAction(R.drawable.ic_previous, "Previous", MediaNotificationUtil.buildMediaButtonIntent(this.player.getContext(), KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        }

        if ((actions & PlaybackStateCompat.ACTION_PAUSE) != 0L) {
            builder.addAction(R.drawable.ic_pause, "Pause", MediaNotificationUtil.buildMediaButtonIntent(this.player.getContext(), KeyEvent.KEYCODE_MEDIA_PAUSE));
        }

        if ((actions & PlaybackStateCompat.ACTION_PLAY) != 0L) {
            builder.addAction(R.drawable.ic_play, "Play", MediaNotificationUtil.buildMediaButtonIntent(this.player.getContext(), KeyEvent.KEYCODE_MEDIA_PLAY));
        }

        if ((actions & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0L) {
            builder.addAction(R.drawable.ic_next, "Next", MediaNotificationUtil.buildMediaButtonIntent(this.player.getContext(), KeyEvent.KEYCODE_MEDIA_NEXT));
        }

        return builder;
    }

    public MediaSessionCompat getSession() {
        return this.session;
    }

    /**
     * Frees the session, removes all eleven listeners and removes the notification.
     * MediaPlaybackService.attachPlayer calls this before creating a replacement manager.
     */
    public void release() {
        this.session.release();
        this.player.removeOnPlayListener(this);
        this.player.removeOnPauseListener(this);
        this.player.removeOnBufferListener(this);
        this.player.removeOnErrorListenerV2(this);
        this.player.removeOnPlaylistListener(this);
        this.player.removeOnPlaylistItemListener(this);
        this.player.removeOnPlaylistCompleteListener(this);
        this.player.removeOnAdPlayListenerV2(this);
        this.player.removeOnAdErrorListener(this);
        this.player.removeOnAdSkippedListenerV2(this);
        this.player.removeOnAdCompleteListenerV2(this);
        NotificationManager notificationManager = (NotificationManager)this.player.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    @Override
    public void onError(ErrorEvent event) {
        // Only records the error. The session state changes at the next play, pause or buffer
        // event.
        this.hasError = true;
    }

    @Override
    public void onBuffer(PlayerState previousState) {
        // previousState is ignored. The reported state is always BUFFERING.
        this.updatePlaybackState(PlayerState.BUFFERING);
    }

    @Override
    public void onPause(PlayerState previousState) {
        this.updatePlaybackState(PlayerState.PAUSED);
    }

    @Override
    public void onPlay(PlayerState state) {
        // setActive(true) is called before the PLAYING update.
        this.session.setActive(true);
        this.updatePlaybackState(PlayerState.PLAYING);
    }

    @Override
    public void onPlaylistComplete() {
        // Marks the session inactive and resets the index. No new state or notification is
        // published here.
        this.session.setActive(false);
        this.playlistIndex = 0;
    }

    @Override
    public void onPlaylist(List<PlaylistItem> playlist) {
        // Stores the list as given. computeActions reads its size.
        this.playlist = playlist;
    }

    @Override
    public void onPlaylistItem(int index, PlaylistItem playlistItem) {
        this.playlistIndex = index;
        // The string keys match MediaMetadataCompat's DISPLAY_TITLE, DISPLAY_SUBTITLE and MEDIA_ID
        // constants. This metadata must be set before any notification is built, since
        // buildNotification reads it.
        MediaMetadataCompat metadata = (new MediaMetadataCompat.Builder()).putString("android.media.metadata.DISPLAY_TITLE", playlistItem.getTitle()).putString("android.media.metadata.DISPLAY_SUBTITLE", playlistItem.getDescription()).putString("android.media.metadata.MEDIA_ID", playlistItem.getMediaId()).build();
        this.session.setMetadata(metadata);
        if (this.artworkTask != null) {
            // cancel(true) may interrupt the previous item's download thread so that it stops
            // working for an item that is no longer current.
            this.artworkTask.cancel(true);
        }

        this.artworkTask = new ArtworkDownloadTask(this);
        // Exactly one URL is passed, which matches DownloadImageTask's single-argument check. A
        // null image URL yields a null bitmap.
        this.artworkTask.execute(new String[]{playlistItem.getImage()});
    }

    @Override
    public void onAdComplete(AdCompleteEvent event) {
        // The same flags restore runs when an ad completes, fails or is skipped.
        this.session.setFlags(3);
    }

    @Override
    public void onAdError(String tag, String message) {
        this.session.setFlags(3);
    }

    @Override
    public void onAdSkipped(AdSkippedEvent adSkippedEvent) {
        this.session.setFlags(3);
    }

    @Override
    public void onAdPlay(AdPlayEvent adPlayEvent) {
        NotificationManager notificationManager = (NotificationManager)this.player.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is removed and the flags are cleared for the length of the ad. The next
        // play, pause or buffer event posts the notification again.
        notificationManager.cancel(0);
        this.session.setFlags(0);
    }

    /**
     * Turns session commands, such as notification buttons and media keys routed by the service,
     * into calls on the player.
     */
    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        public MediaSessionCallback(JWPlayerView player) {
            // Sets the outer player field again, to the same instance the outer constructor
            // already stored.
            MediaSessionManager.this.player = player;
        }

        @Override
        public void onSeekTo(long pos) {
            MediaSessionManager.this.player.seek(pos);
        }

        @Override
        public void onPlay() {
            MediaSessionManager.this.player.play(true);
        }

        @Override
        public void onPause() {
            MediaSessionManager.this.player.pause(true);
        }

        @Override
        public void onSkipToNext() {
            // Uses the player's own index, not playlistIndex. For example, index 1 moves to 2.
            // computeActions advertises SKIP_TO_NEXT only when a later item exists.
            MediaSessionManager.this.player.playlistItem(MediaSessionManager.this.player.getPlaylistIndex() + 1);
        }

        @Override
        public void onSkipToPrevious() {
            // Moves back one item from the player's index, for example from 2 to 1.
            // SKIP_TO_PREVIOUS is advertised only when the index is above 0.
            MediaSessionManager.this.player.playlistItem(MediaSessionManager.this.player.getPlaylistIndex() - 1);
        }

        @Override
        public void onStop() {
            MediaSessionManager.this.player.stop();
        }

        @Override
        public void onSkipToQueueItem(long pos) {
            // The queue id is cast to int and taken as the playlist index; onSeekTo above passes
            // its long unchanged.
            MediaSessionManager.this.player.playlistItem((int) pos);
        }
    }
}
