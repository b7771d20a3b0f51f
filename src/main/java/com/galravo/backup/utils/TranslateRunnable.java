/*
 * Eases the view's image matrix toward the clamp translation, moving 30 percent of the remaining
 * distance per run and chaining to centerRunnable until both axes are within 5 pixels, then
 * snapping exactly and clearing animating.
 */
package com.galravo.backup.utils;

import android.graphics.Matrix;

class TranslateRunnable implements Runnable {

    final PinchToZoomImageView view;

    TranslateRunnable(final PinchToZoomImageView view){
        this.view = view;
    }

    @Override
    public void run() {
        if (Math.abs(view.clampX - view.translateX) < 5.0f && Math.abs(view.clampY - view.translateY) < 5.0f) {
            view.animating = false;
            float[] f = new float[9];
            // Rereads scale and translation from the matrix before measuring the remaining
            // distance.
            view.imageMatrix.getValues(f);
            view.currentScale = f[Matrix.MSCALE_X];
            view.translateX = f[Matrix.MTRANS_X];
            view.translateY = f[Matrix.MTRANS_Y];

            float transX = view.clampX - view.translateX;
            float transY = view.clampY - view.translateY;

            view.imageMatrix.postTranslate(transX, transY);
        }
        else {
            view.animating = true;
            float[] f = new float[9];
            view.imageMatrix.getValues(f);
            view.currentScale = f[Matrix.MSCALE_X];
            view.translateX = f[Matrix.MTRANS_X];
            view.translateY = f[Matrix.MTRANS_Y];

            // Example: clamping to 100 from 0 moves 30, then 21 of the remaining 70, then 14.7,
            // shrinking until under 5.
            float transX = (view.clampX - view.translateX)*.3f;
            float transY = (view.clampY - view.translateY)*.3f;

            view.imageMatrix.postTranslate(transX, transY);

            view.centerRunnable.run();
        }
        view.invalidate();
    }
}
