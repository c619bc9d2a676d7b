package ru.fensazo.android.util;

import android.animation.Animator;

/**
 * Animator listener for callers that only act when the animation ends.
 */
public abstract class AnimationEndListener implements Animator.AnimatorListener {

    /**
     * Empty callbacks, so subclasses implement only onAnimationEnd.
     */
    @Override
    public void onAnimationStart(Animator animation) {}

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}
}
