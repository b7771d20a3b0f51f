/*
 * Turns a double tap into an animated zoom toggle on the PinchToZoomImageView reached through the
 * touch listener, and flags single taps as consumed on that listener; flings use the default
 * handling.
 */
package com.galravo.backup.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

    final PinchToZoomImageView.ZoomTouchListener touchHandler;

    GestureListener(final PinchToZoomImageView.ZoomTouchListener view){
        this.touchHandler = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // While an animation runs, the tap is reported handled and nothing changes.
        if(touchHandler.view.animating)
            return true;
        touchHandler.view.startX = 1;
        touchHandler.view.animating = true;
        touchHandler.view.lastX = e.getX();
        touchHandler.view.lastY = e.getY();

        // Toggles: unless already within 0.1 of maxScale, zoom to maxScale, else back to minScale;
        // e.g. current 1 with max 3 targets 3 and startY becomes 3.
        if (Math.abs(touchHandler.view.currentScale - touchHandler.view.maxScale) > 0.1) {
            touchHandler.view.scaleFactor = touchHandler.view.maxScale;
        }
        else {
            touchHandler.view.scaleFactor = touchHandler.view.minScale;
        }

        touchHandler.view.startY = touchHandler.view.scaleFactor/touchHandler.view.currentScale;
        // Runs the view's settleRunnable once at once, with the tap point stored above in lastX
        // and lastY.
        touchHandler.view.settleRunnable.run();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        touchHandler.consumed = true;
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
}
