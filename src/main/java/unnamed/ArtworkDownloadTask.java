package unnamed;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import ru.fensazo.android.mediaplayer.DownloadImageTask;
import ru.fensazo.android.mediaplayer.MediaSessionManager;

/**
 * Fetches a playlist item's image and adds it to the session's metadata as the art and icon, then
 * rebuilds the notification with the session's current actions. No image leaves the metadata as is.
 */
public final class ArtworkDownloadTask extends DownloadImageTask {
    public final MediaSessionManager manager;

    public ArtworkDownloadTask(MediaSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        // Metadata is read when the image arrives, so fields set during the download are kept and
        // only the two bitmaps are added.
        MediaMetadataCompat metadata = manager.getSession().getController().getMetadata();
        if (bitmap == null || metadata == null) return;
        manager.getSession().setMetadata(new MediaMetadataCompat.Builder(metadata)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmap).build());
        // The notification is rebuilt so it shows the new art. Without a playback state it is left
        // as it is.
        PlaybackStateCompat state = manager.getSession().getController().getPlaybackState();
        if (state != null) manager.updateNotification(state.getActions());
    }
}
