/*
 * Animates currentScale toward scaleFactor one step per run, scaling the image matrix about the
 * pivot lastX, lastY; startX carries each step's multiplier, and a value of 1 marks the final
 * snap.
 */
package com.galravo.backup.utils;

class ZoomRunnable implements Runnable {

    final PinchToZoomImageView view;

    ZoomRunnable(PinchToZoomImageView view){
        this.view = view;
    }

    @Override
    public void run() {
        // target is the remaining ratio; within 5 percent of 1 the scale snaps straight to
        // scaleFactor.
        float target = view.scaleFactor / view.currentScale;

        if (Math.abs(target - 1.0f) > 0.05) {
            view.animating = true;
            if (view.scaleFactor > view.currentScale) {
                // outward
                view.startX = 1 + (target - 1)*.2f;
                view.currentScale *= view.startX;
                // check if > scaleFactor
                if (view.currentScale > view.scaleFactor){
                    // An overshooting step is undone and startX reset to 1, which leads to the
                    // snap branch below.
                    view.currentScale = view.currentScale/view.startX;
                    view.startX = 1;
                }
            } else {
                // inward
                view.startX = 1 - (1 - target)*.5f;
                view.currentScale *= view.startX;
                // check for < scaleFactor
                if (view.currentScale < view.scaleFactor) {
                    view.currentScale = view.currentScale/view.startX;
                    view.startX = 1;
                }
            }
            if (view.startX != 1) {
                view.imageMatrix.postScale(view.startX, view.startX, view.lastX, view.lastY);
                // Each intermediate step also runs settleRunnable before redrawing.
                view.settleRunnable.run();
                view.invalidate();
            }
            else {
                view.animating = false;
                view.startX = 1; // put back now.
                // Snap: scales by the exact remaining ratio so currentScale equals scaleFactor,
                // then redraws and recenters.
                view.imageMatrix.postScale(view.scaleFactor / view.currentScale, view.scaleFactor / view.currentScale, view.lastX, view.lastY);
                view.currentScale = view.scaleFactor;
                view.invalidate();
                view.centerImage();
            }
        }
        else {
            view.animating = false;
            view.startX = 1;
            view.imageMatrix.postScale(view.scaleFactor / view.currentScale, view.scaleFactor / view.currentScale, view.lastX, view.lastY);
            view.currentScale = view.scaleFactor;
            view.invalidate();
            view.centerImage();
        }
    }
}
