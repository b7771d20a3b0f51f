package com.galravo.backup.utils.ui;

import android.view.animation.Animation;

/**
 * Advances frames when the fade-out ends. With three frames, the shown order is 0, then 1, 2, 0,
 * 1.
 */
class CrossFadeListener implements Animation.AnimationListener {
    final LayeredImageView view;
    final Animation in;
    final Animation out;

    CrossFadeListener(LayeredImageView view,Animation in, Animation out) {
        this.view = view;
        this.in = in;
        this.out = out;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // show the next frame and fade it in; the fade out restarts once the fade in ends
        view.setImageBitmap(view.frames.get(++view.frameIndex % view.frames.size()));
        // The same two Animation objects are reused every cycle, and a new restart listener
        // replaces the previous one.
        in.setAnimationListener(new RestartAnimationListener(this));
        view.startAnimation(in);
    }
}
