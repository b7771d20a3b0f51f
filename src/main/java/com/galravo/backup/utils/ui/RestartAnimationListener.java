/*
 * Runs when the cross-fade's fade-in ends and restarts the owner's fade-out. The owner's listener
 * then shows the next frame, so the loop continues.
 */
package com.galravo.backup.utils.ui;

import android.view.animation.Animation;

class RestartAnimationListener implements Animation.AnimationListener
{
    final CrossFadeListener owner;

    RestartAnimationListener(CrossFadeListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        owner.view.startAnimation(owner.out);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
