/*
 * Stores the bound service on the fragment and hands it the fragment's current player. On
 * disconnect the reference is cleared so the fragment no longer points at a lost service.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ru.fensazo.android.mediaplayer.AudioBookFragment;
import ru.fensazo.android.mediaplayer.MediaPlaybackService;

/**
 * AudioBookFragment's connection to MediaPlaybackService: once bound, the service gets the fragment's
 * player, so the media session follows it.
 */
public final class PlaybackServiceConnection implements ServiceConnection {
    public final AudioBookFragment fragment;

    public PlaybackServiceConnection(AudioBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only for the binder type MediaPlaybackService returns. The field is
        // assigned first because the next line calls attachPlayer through it.
        fragment.playbackService = ((MediaPlaybackService.MediaPlaybackServiceBinder) binder).getService();
        fragment.playbackService.attachPlayer(fragment.getPlayer());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the reference is dropped; nothing is detached from the player here.
        fragment.playbackService = null;
    }
}
