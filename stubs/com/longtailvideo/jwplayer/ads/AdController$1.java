// Stand-in for JW Player's AdController$1 (com.longtailvideo.jwplayer, not served), posted when the content ends: marks the
// content complete on the ad controller.
package com.longtailvideo.jwplayer.ads;

public class AdController$1 implements Runnable {
    public final AdController adController;

    public AdController$1(AdController adController) {
        this.adController = adController;
    }

    @Override
    public void run() {
        adController.contentComplete = true;
    }
}
