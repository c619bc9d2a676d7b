package ru.fensazo.android.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.media.session.MediaButtonReceiver;

import com.longtailvideo.jwplayer.JWPlayerView;

/**
 * Bound service that holds at most one MediaSessionManager at a time.
 */
public class MediaPlaybackService extends Service {
    public final Binder binder = new MediaPlaybackServiceBinder();
    public MediaSessionManager sessionManager;

    public class MediaPlaybackServiceBinder extends Binder {
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    public void attachPlayer(JWPlayerView player) {
        // The old manager is released first so its session, listeners and notification do not
        // outlive the swap.
        if (sessionManager != null) {
            sessionManager.release();
        }
        sessionManager = new MediaSessionManager(this, player);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (sessionManager != null) sessionManager.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sessionManager != null) {
            // Media button intents go to the current session. Before attachPlayer they are
            // ignored.
            MediaButtonReceiver.handleIntent(sessionManager.getSession(), intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When the last client leaves, the session is released and the service stops. Returning
        // false means onRebind will not be called.
        // Nothing to release when the client left before a player was attached.
        if (this.sessionManager != null) this.sessionManager.release();
        this.stopSelf();
        return false;
    }
}
