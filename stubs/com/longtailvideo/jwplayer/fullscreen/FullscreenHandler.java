// Stand-in for JW Player's FullscreenHandler (com.longtailvideo.jwplayer, not served), with the members the app implements:
// a() enter, b() exit, a(boolean)/b(boolean) rotation and layout flags, a(LayoutParams) layout update, c() resume, d() pause, onDestroy().
package com.longtailvideo.jwplayer.fullscreen;

import android.view.ViewGroup;

public interface FullscreenHandler {
    void onDestroy();

    void a(boolean fullscreen);

    void a(ViewGroup.LayoutParams playerLayoutParams);

    void a();

    void b();

    void b(boolean fullscreen);

    void c();

    void d();
}
