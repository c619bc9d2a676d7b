// Stand-in for JW Player's FullscreenHandler (com.longtailvideo.jwplayer, not served), with the members the app implements:
// entering and leaving fullscreen, rotation and layout flags, layout update, resume, pause and destroy.
package com.longtailvideo.jwplayer.fullscreen;

import android.view.ViewGroup;

public interface FullscreenHandler {
    void onDestroy();

    void onAllowRotationChanged(boolean allowRotation);

    void updateLayoutParams(ViewGroup.LayoutParams playerLayoutParams);

    void onFullscreenRequested();

    void onFullscreenExitRequested();

    void setUseFullscreenLayoutFlags(boolean flags);

    void onResume();

    void onPause();
}
