/*
 * A custom ImageView that draws its bitmap itself through imageMatrix and supports dragging,
 * two-finger pinch, double-tap and programmatic zoom. On load and on resize the bitmap is either
 * fitted to the view (defaultScale 0) or shown 1:1, and that scale becomes minScale. Touch
 * handlers always rebuild imageMatrix from savedMatrix plus the gesture's total change, then copy
 * scale and translation back into currentScale, translateX and translateY. After each change
 * centerImage computes target offsets, clampX and clampY, and TranslateRunnable eases toward them
 * across posted frames. While that runs, the animating flag makes the touch listeners ignore
 * input.
 */
package com.galravo.backup.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PinchToZoomImageView extends ImageView {
	Paint paint;

	/**
	 * Mirrors MSCALE_X of imageMatrix; each matrix change is followed by getValues so it stays
	 * current.
	 */
	float currentScale;
	/**
	 * These mirror MTRANS_X and MTRANS_Y in view pixels.
	 */
	float translateX, translateY; 	// translation factors.

	/**
	 * Set by centerImage. TranslateRunnable moves translateX and translateY toward them until both
	 * are within half a pixel.
	 */
	float clampX, clampY; 			// clamping values for matrix.postTranslate() method

	/**
	 * This is the matrix onDraw uses to place photoBitmap.
	 */
	Matrix imageMatrix = new Matrix(); 	// work matrix
	/**
	 * A snapshot taken when a gesture starts. Each move restores it and applies the whole offset
	 * from the start, so per-event rounding does not pile up.
	 */
	Matrix savedMatrix = new Matrix(); 	// saved matrix (used for various transformations)

	PointF lastTouch = new PointF(); 	// last touched point, used for scrolling and dragging
	/**
	 * 0 is idle, 1 translates on ACTION_MOVE and 2 scales on ACTION_MOVE.
	 */
	int touchMode = 0; 					// the current touch mode
	float zoomStep = .2f; 				// zoom step
	/**
	 * True while TranslateRunnable is easing. The touch listeners return early and applyZoom skips
	 * centerImage until it clears.
	 */
	boolean animating = false; 			// animation in progress flag

	float scaleFactor; 					// the calculated scale factor
	float minimumScaleFactor = .5f;
									
	/**
	 * Finger spacing when the pinch started; the pinch scale is current spacing divided by this.
	 */
	float baseDistance = 1; 			// the base distance between two points.

	/**
	 * Set to the two-finger midpoint on pinch and to the touch point on finger-up or double-tap;
	 * the zoom scales use it as their centre.
	 */
	PointF pivot = new PointF(); 		// centered scaling pivot

	float minScale; 					// the minimum scale factor for the image
	/**
	 * maxScale caps pinch and button zoom; softMaxScale and hardMaxScale are read only by
	 * ZoomRunnable.
	 */
	float maxScale = 8;  				// the maximum scale factor for the image
	float hardMaxScale = 25; 			// a hard max scale factor.
	float softMaxScale = 20; 			// the maximum overpinch scale factor for the image.
									
	float density;

	private int viewWidth;
	private int viewHeight;
	/**
	 * 0 means fit the bitmap inside the view; any other value shows it at scale 1.
	 */
	private int defaultScale;
	private Bitmap photoBitmap = null;

	Runnable centerRunnable = new TranslateRunnable();
	Runnable settleRunnable = new ZoomRunnable();

	/**
	 * setImageDrawable(getDrawable()) is called again here because during the super constructor
	 * this class's fields were not yet initialised. Re-running it now copies a drawable set from
	 * XML into photoBitmap.
	 */
	private void initialize(Context context) 
	{
		density = context.getResources().getDisplayMetrics().density;
		initPaint();
		defaultScale = 0;
		setImageDrawable(getDrawable());

		// SDK_INT below 5 selects the listener that ignores extra pointers; later versions get
		// pinch support.
		if (Build.VERSION.SDK_INT < 5) 
		{
			setOnTouchListener(new LegacyTouchListener());

		} 
		else 
		{
			setOnTouchListener(new ZoomTouchListener());
		}
	}

	public PinchToZoomImageView(Context context) 
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		initialize(context);
	}

	public PinchToZoomImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize(context);
	}

	public PinchToZoomImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Takes effect on the next setImageBitmap or onSizeChanged, since only those read it.
	 */
	public void setDefaultScale(int _defaultScale)
	{
		defaultScale = _defaultScale;
	}

	public int getDefaultScale()
	{
		return defaultScale;
	}

	public Bitmap getPhotoBitmap()
	{
		return photoBitmap;
	}

	/**
	 * super.onDraw is not called, so only photoBitmap through imageMatrix appears, not the
	 * drawable ImageView holds.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (photoBitmap != null && canvas != null){
			canvas.drawBitmap(photoBitmap, imageMatrix, paint);
		}
	}

	/**
	 * Redoes the initial placement with the real size, because setImageBitmap may have run before
	 * layout. Example: a 1080x1920 view and a 2000x1000 bitmap give scale min(0.54, 1.92) = 0.54,
	 * a 1080x540 image, startX 0 and startY 690.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = w;
		viewHeight = h;

		if (photoBitmap != null) 
		{
			int bHeight = photoBitmap.getHeight();
			int bWidth = photoBitmap.getWidth();

			int iWidth = 0;
			int iHeight = 0;

			if (defaultScale == 0){
				float scale = Math.min((float) viewWidth / (float) bWidth,
						(float) viewHeight / (float) bHeight);

				iWidth = ((int) ((float) bWidth * scale));
				iHeight = ((int) ((float) bHeight * scale));

				int startX = (viewWidth - iWidth)/2;
				int startY = (viewHeight - iHeight)/2;


				// setScale replaces the whole matrix, so no reset is needed before it.
				imageMatrix.setScale(scale, scale);

				imageMatrix.postTranslate(startX, startY);

				translateX = startX;
				translateY = startY;
				currentScale = scale;

				minScale =  scale;
			}else{
				int startX = 0;
				int startY = 0;

				imageMatrix.reset();

				// At scale 1 the image is centred along one axis only: vertically when wider than
				// the view, horizontally otherwise.
				if (bWidth > viewWidth){
					startY = (viewHeight - bHeight)/2;
					imageMatrix.postTranslate(startX, startY);
				}else {
					startX = (viewWidth - bWidth)/2;
					imageMatrix.postTranslate(startX, startY);
				}

				translateX = startX;
				translateY = startY;
				currentScale = 1;
				minScale = 1;
			}
			invalidate();
		}
	}

	/**
	 * A null bitmap is ignored and the previous one stays. Before layout getWidth and getHeight
	 * are 0, which gives a fit scale of 0 until onSizeChanged recomputes it.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) 
	{
		if (bitmap != null) {

			photoBitmap = bitmap;

			viewWidth = getWidth();
			viewHeight = getHeight();

			int bWidth = photoBitmap.getWidth();
			int bHeight = photoBitmap.getHeight();

			int iWidth;
			int iHeight;

			imageMatrix.reset();

			if (defaultScale == 0){

				float scale = Math.min((float) viewWidth / (float) bWidth,
						(float) viewHeight / (float) bHeight);
				iWidth = ((int) ((float) bWidth * scale));
				iHeight = ((int) ((float) bHeight * scale));

				int startX = (viewWidth - iWidth)/2;
				int startY = (viewHeight - iHeight)/2;

				imageMatrix.setScale(scale, scale);
				imageMatrix.postTranslate(startX, startY);

				translateX = startX;
				translateY = startY;
				currentScale = scale;

				minScale =  scale;
			}else{
				int startX = 0;
				int startY = 0;
				if (bWidth > viewWidth){
					if (bHeight > viewHeight){
						startY = 0;
					}else {
						startY = (viewHeight - bHeight)/2;
					}
					imageMatrix.postTranslate(startX, startY);
				}else {
					startX = (viewWidth - bWidth)/2;
					if (bHeight > viewHeight){
						startY = 0;
					}else {
						startY = (viewHeight - bHeight)/2;
					}
					imageMatrix.postTranslate(startX, 0);
				}
				translateX = startX;
				translateY = startY;
				currentScale = 1;

				minScale =  1;

			}

			invalidate();
		}
	}

	/**
	 * Only a BitmapDrawable updates photoBitmap; other drawables leave the drawn bitmap unchanged.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) 
	{
		super.setImageDrawable(drawable);

		// During the super constructor imageMatrix is still null, so the bitmap is not set until
		// initialize runs.
		if (drawable != null && imageMatrix != null) {
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				setImageBitmap(bd.getBitmap());
			}
		}
	}

	/**
	 * Eases the matrix translation toward clampX/clampY. Each pass moves a quarter of the gap: a
	 * 40 px gap gives a 10 px step. Steps under half a pixel are replaced by the rest of the gap.
	 */
	class TranslateRunnable implements Runnable 
	{
		final static float EASE = 0.25f;

		@Override
		public void run() 
		{
			float tx = (clampX - translateX) * EASE;
			float ty = (clampY - translateY) * EASE;

			if (-0.5f < tx && tx < 0.5f)
				tx = clampX - translateX;

			if (-0.5f < ty && ty < 0.5f)
				ty = clampY - translateY;

			// The matrix and the mirror fields move by the same delta so they stay in step.
			imageMatrix.postTranslate(tx, ty);
			translateX += tx;
			translateY += ty;
			imageMatrix.getValues(new float[9]);
			invalidate();

			// View.post runs the next step on the UI thread after the current frame, giving one
			// easing step per pass.
			if (Math.abs(translateX - clampX) >= 0.5f || Math.abs(translateY - clampY) >= 0.5f) 
			{
				post(this);
			} 
			else 
			{
				// Once the target is reached, centerImage runs again; it may start another ease if
				// the image is still out of bounds.
				centerImage();

				if (currentScale != minScale){
					float s = currentScale;

					// Pulls an over-zoomed image back around pivot, e.g. currentScale 10 with
					// maxScale 8 gives scaleFactor 0.8.
					if (s>maxScale){
						scaleFactor = maxScale/s;
						imageMatrix.postScale(scaleFactor, scaleFactor, pivot.x, pivot.y);
					}

					imageMatrix.getValues(new float[9]);
				}

				// Clearing this re-enables touch handling.
				animating =  false;

				invalidate();
			}
		}
	}

	/**
	 * Animates scale toward a target chosen from currentScale and the min, max and soft limits.
	 * degrees counts progress up to 90, and the runnable reposts itself until the per-step factor
	 * is about 1.
	 */
	class ZoomRunnable implements Runnable {

		private int degrees = 0;

		@Override
		public void run() {

			float v;
			float converted;
			float s;
			float targetScale;

			if (currentScale<minScale){
				targetScale = minScale;
			}else if (currentScale>maxScale && currentScale<=softMaxScale){
				targetScale = maxScale;
			}else if (currentScale>softMaxScale){
				targetScale = hardMaxScale;
			}else{
				targetScale = currentScale;
			}

			converted = getCosCurve(1-getSinCurve(degrees));

			// By algebra, s equals currentScale when converted is 1 and targetScale when converted
			// is 0; scaleFactor applies that ratio to the matrix around pivot.
			s = converted*(currentScale-targetScale)+targetScale;
			scaleFactor = s/currentScale;
			imageMatrix.postScale(scaleFactor, scaleFactor, pivot.x, pivot.y);
			v = getCosCurve(getSinCurve(degrees)) * 2.5f;

			// Each step is clamped to between 0.3 and 6 before being added, and the total is
			// capped at 90.
			degrees += Math.min(Math.max(Math.abs(targetScale-currentScale)*v, 0.3),6);
			degrees = (degrees<=90)?degrees:90;

			converted = Math.min(scaleFactor, 20);

			invalidate();

			// Keeps animating while the step factor differs from 1 by more than 0.0001.
			if (converted < 0.9999f || converted > 1.0001f) {
				post(this);
			} else {
				// Resets progress for the next run and snaps the scale to the target.
				degrees = 0;
				currentScale = targetScale;

				if (-0.5f < translateX && translateX < 0.5f)
					translateX = 0;

				if (-0.5f < translateY && translateY < 0.5f)
					translateY = 0;

				invalidate();

				if (currentScale != minScale)
				{
					animating = true;
					// setup clampX, and clampY.
					float leftSide = translateX * scaleFactor;
					float rightSide = translateX * scaleFactor + viewWidth;

					float topSide = translateY * scaleFactor;
					float bottomSide = translateY * scaleFactor + viewHeight;

					float scaledContentWidth = viewWidth * scaleFactor;

					if (rightSide < viewWidth) 
					{
						clampX = (leftSide < 0) ? (translateX + (viewWidth - rightSide)) : ((viewWidth - scaledContentWidth)/scaleFactor) ;

					} else if (leftSide > 0) {
						clampX = (rightSide > viewWidth) ? (translateX - leftSide) : (translateX - leftSide + (viewWidth - scaledContentWidth)/scaleFactor );
					} else if (currentScale == minScale) 
					{
						clampX = 0;
					}

					float scaledContentHeight = viewHeight * scaleFactor;

					if (bottomSide < viewHeight) 
					{
						clampY = (topSide < 0) ? (translateY + (viewHeight - bottomSide)):( (viewHeight)/(2*scaleFactor) );
					} else if (topSide > 0) {
						clampY = (bottomSide > viewHeight) ? (translateY - topSide) : (translateY - topSide + (viewHeight - scaledContentHeight)/scaleFactor);
					} else if (currentScale == minScale) 
					{
						clampY = 0;
					}

				
					// Beyond softMaxScale, translation stays put and the extra scale is applied
					// around the view centre.
					if (scaleFactor > softMaxScale) 
					{
						clampX = translateX;
						clampY = translateY;
						float centeredDistance = (scaleFactor / softMaxScale);
						float endScale = centeredDistance * currentScale;
						imageMatrix.postScale(centeredDistance, centeredDistance, viewWidth / 2, viewHeight / 2);

						currentScale = endScale;
					}

					centerImage();
				}
			}
		}

		private float getSinCurve(float x) 
		{
			float pi2 = (float) Math.PI * .5f;
			return (float) Math.sin(pi2 * (x));
		}

		private float getCosCurve(float x) 
		{
			float pi2 = (float) Math.PI * .5f;
			float pi3 = (float) Math.PI * 1.5f;
			return (float) (1 - Math.cos(pi2 * x + pi3) - 1);
		}

	}

	/**
	 * First restores at least minScale around the view centre, then chooses clamp targets per
	 * axis. An image larger than the view must cover it: with view width 1080 and image width
	 * 2160, translateX 100 clamps to 0 and -1200 clamps to -1080. A smaller image is centred:
	 * width 540 gives clampX 270.
	 */
	final void centerImage() 
	{
		if (photoBitmap == null) 
		{
			return;
		}
		boolean animateX;
		// animateX is assigned on every path below; animateY is assigned on only some, so it
		// starts false.
		boolean animateY = false;

		float[] matrixFactors = new float[9];
		imageMatrix.getValues(matrixFactors);

		currentScale = matrixFactors[Matrix.MSCALE_X];

		if (currentScale < minScale) 
		{
			float delta = minScale / currentScale;
			imageMatrix.postScale(delta, delta, viewWidth / 2, viewHeight / 2);
			invalidate();
		}

		imageMatrix.getValues(matrixFactors);

		currentScale = matrixFactors[Matrix.MSCALE_X];
		translateX = matrixFactors[Matrix.MTRANS_X];
		translateY = matrixFactors[Matrix.MTRANS_Y];

		int trueWidth = (int) (photoBitmap.getWidth() * currentScale);
		int trueHeight = (int) (photoBitmap.getHeight() * currentScale);

		int widthLimit = viewWidth - trueWidth;
		int heightLimit = viewHeight - trueHeight;

		if (widthLimit < 0) 
		{
			animateX = true;

			if (translateX > 0) 
			{
				clampX = 0;
			} 
			else if (translateX < widthLimit) 
			{
				clampX = widthLimit;
			} 
			else 
			{
				animateX = false;
			}
		} 
		else 
		{
			clampX = widthLimit / 2;
			animateX = true;
		}

		if (heightLimit < 0) 
		{
			if (translateY > 0) 
			{
				clampY = 0;
				animateY = true;
			} 
			else if (translateY < heightLimit) 
			{
				clampY = heightLimit;
				animateY = true;
			}
		} 
		else 
		{
			clampY = heightLimit / 2;
			animateY = true;
		}

		if (animateX || animateY) 
		{
			// keep the axis that needs no correction where it is
			if (!animateY) 
			{
				clampY = translateY;
			}

			if (!animateX) 
			{
				clampX = translateX;
			}

			// already within half a pixel of both targets: nothing to ease
			if (Math.abs(translateX - clampX) < 0.5f && Math.abs(translateY - clampY) < 0.5f)
				return;

			// The first step runs at once, and TranslateRunnable posts the rest itself.
			animating = true;
			centerRunnable.run();
		}
	}

	private void initPaint() 
	{
		// FILTER_BITMAP_FLAG smooths the bitmap when the matrix scales it.
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	@SuppressLint("AlwaysReturnConstant")
	public boolean zoomIn() 
	{
		applyZoom(0.3f);
		return false;
	}

	@SuppressLint("AlwaysReturnConstant")
	public boolean zoomOut() 
	{
		applyZoom(-0.3f);
		return false;
	}

	/**
	 * Simulates a pinch from a fixed 20-pixel spacing: a step of +0.3 gives distance 26 and scale
	 * 1.3, and -0.3 gives 14 and 0.7. The result is clamped to [minScale, maxScale] around pivot.
	 * At currentScale 1 with minScale 1, zooming out therefore leaves the scale at 1.
	 */
	private void applyZoom(float step)
	{
		float[] matrixFactors = new float[9];

		baseDistance = 10 + 10;

		if (baseDistance > 10) 
		{
			savedMatrix.set(imageMatrix);
		}

		float distance = baseDistance + step * baseDistance;

		if (distance > 10) 
		{
			imageMatrix.set(savedMatrix);

			float scale = (distance / baseDistance);

			imageMatrix.getValues(matrixFactors);
			currentScale = matrixFactors[ Matrix.MSCALE_X ];

			if (currentScale * scale <= minScale) 
			{
				imageMatrix.postScale(minScale / currentScale, minScale/ currentScale, pivot.x, pivot.y);
			} 
			else if (currentScale * scale >= maxScale) 
			{
				imageMatrix.postScale(maxScale / currentScale, maxScale/currentScale, pivot.x, pivot.y);
			} 
			else 
			{
				imageMatrix.postScale(scale, scale, pivot.x, pivot.y); 
			}

			imageMatrix.getValues(matrixFactors);

			translateX = matrixFactors[ Matrix.MTRANS_X ];
			translateY = matrixFactors[ Matrix.MTRANS_Y ];
			currentScale = matrixFactors[ Matrix.MSCALE_X ];

			if (!animating) {
				centerImage();
			}
		}

		// Refreshes the mirrors even if no scale was applied, then redraws.
		imageMatrix.getValues(matrixFactors);

		translateX = matrixFactors[ Matrix.MTRANS_X ];
		translateY = matrixFactors[ Matrix.MTRANS_Y ];
		currentScale = matrixFactors[ Matrix.MSCALE_X ];
		invalidate();
	}

	/**
	 * Handles single-finger dragging only; getAction is compared without masking, so pointer
	 * events fall outside the switch.
	 */
	public class LegacyTouchListener implements OnTouchListener 
	{
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) 
		{
			if (animating) 
			{
				return true;
			}

			float[] matrixFactors = new float[9];

			switch (event.getAction()) 
			{

			case MotionEvent.ACTION_UP:
				touchMode = 0;

				imageMatrix.getValues(matrixFactors);

				translateX = matrixFactors[ Matrix.MTRANS_X ];
				translateY = matrixFactors[ Matrix.MTRANS_Y ];
				currentScale = matrixFactors[ Matrix.MSCALE_X ];	
				// The last lift point becomes the pivot for a later zoomIn or zoomOut.
				pivot.set(event.getX(),event.getY());
				break;

			case MotionEvent.ACTION_DOWN:

				if (animating == false) 
				{
					savedMatrix.set(imageMatrix);
					lastTouch.set(event.getX(), event.getY());
					touchMode = 1;						
				}
				break;

			case MotionEvent.ACTION_MOVE:

				if (touchMode == 1 && animating == false) 
				{
					// Restoring the down-time matrix and adding the full offset from lastTouch
					// keeps the drag exact.
					imageMatrix.set(savedMatrix);
					float deltaX = event.getX() - lastTouch.x; 
					float deltaY = event.getY() - lastTouch.y; 
					imageMatrix.postTranslate(deltaX, deltaY);
					imageMatrix.getValues(matrixFactors);

					translateX = matrixFactors[ Matrix.MTRANS_X ];
					translateY = matrixFactors[ Matrix.MTRANS_Y ];
					currentScale = matrixFactors[ Matrix.MSCALE_X ];

					if (!animating) 
					{
						centerImage();
					}
				}

				break;
			}

			invalidate();
			return true;

		}
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener 
	{
		private ZoomTouchListener gestureParent;

		public GestureListener(ZoomTouchListener parent) 
		{
			gestureParent = parent;
		}

		@Override
		public boolean onDown(MotionEvent e) 
		{
			// Returning false lets ZoomTouchListener still process ACTION_DOWN itself.
			gestureParent.consumed = false;
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) 
		{
			float[] matrixFactors = new float[9];

			imageMatrix.getValues(matrixFactors);
	      	currentScale = matrixFactors[Matrix.MSCALE_X];
	      	pivot.set(e.getX(),e.getY());

	      	// When zoomed beyond minScale a double-tap shrinks by 0.7, clamped at minScale;
	      	// otherwise it grows by 1.3. Both zooms centre on the tap.
	      	if (currentScale>minScale){
	      		zoomOut();
		   	}else{
		   		zoomIn();
		   	}

	      	centerImage();

			return gestureParent.consumed = true;
		}
	}

	public class ZoomTouchListener implements OnTouchListener 
	{
		private GestureDetector gestureDetector;

		public ZoomTouchListener() 
		{
			gestureDetector = new GestureDetector(PinchToZoomImageView.this.getContext(), new GestureListener(ZoomTouchListener.this));
		}

		/**
		 * Distance between the first two pointers; it is called only with at least two pointers
		 * down.
		 */
		private float spacing(MotionEvent event) 
		{
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);

			return (float) Math.sqrt(x * x + y * y);
		}

		boolean consumed = false;

		boolean isConsumed() 
		{
			return consumed;
		}

		void resetState() 
		{
			consumed = false;
		}

		private void midpoint(PointF point, MotionEvent event) 
		{
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * With false the parent, such as a scrolling container, may intercept the gesture. The
		 * catch covers a missing parent.
		 */
		private void allowParentTouch()
		{
			try {
				PinchToZoomImageView.this.getParent().requestDisallowInterceptTouchEvent(false);
			}catch (Exception e) { }
		}

		private void disallowParentTouch()
		{
			try {
				PinchToZoomImageView.this.getParent().requestDisallowInterceptTouchEvent(true);
			} catch (Exception ignore) { }
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Without a bitmap the events are left for other handlers.
			if (photoBitmap == null)
			{
				return false;
			}
			// The gesture detector sees each event first; when it handles one, such as a
			// double-tap, no drag or pinch work is done.
			if (gestureDetector.onTouchEvent(event)) 
			{
				resetState();
				return true;
			}

			if (animating) 
			{
				resetState();
				return true;
			}

			float[] matrixFactors = new float[9];

			// ACTION_MASK strips the pointer index, so second-finger events match POINTER_DOWN and
			// POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) 
			{
			case MotionEvent.ACTION_UP:
				// At minScale the parent may take over swipes; when zoomed, the view keeps the
				// gesture for panning.
				if (currentScale!=minScale)
				{
					disallowParentTouch();
				}else{
					allowParentTouch();
				}
				// fall through
			case MotionEvent.ACTION_POINTER_UP:
				// Both lift cases end the gesture and refresh the mirrors from the matrix.
				touchMode = 0;
				imageMatrix.getValues(matrixFactors);

				translateX = matrixFactors[ Matrix.MTRANS_X ];
				translateY = matrixFactors[ Matrix.MTRANS_Y ];
				currentScale = matrixFactors[ Matrix.MSCALE_X ];
				break;

			case MotionEvent.ACTION_DOWN:

				if (animating == false)
				{
					savedMatrix.set(imageMatrix);
					lastTouch.set(event.getX(), event.getY());
					touchMode = 1;
				}

				if (currentScale!=minScale){
					disallowParentTouch();
				}else{
					allowParentTouch();
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A pinch starts only when the fingers are more than 10 pixels apart, keeping the
				// divisor used below away from tiny values.
				baseDistance = spacing(event);

				if (baseDistance > 10) 
				{
					savedMatrix.set(imageMatrix);
					midpoint(pivot, event);
					touchMode = 2;
				}

				break;

			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1 && animating == false) 
				{

					imageMatrix.set(savedMatrix);
					float deltaX = event.getX() - lastTouch.x; 
					float deltaY = event.getY() - lastTouch.y; 
					imageMatrix.postTranslate(deltaX, deltaY);
					imageMatrix.getValues(matrixFactors);

					translateX = matrixFactors[ Matrix.MTRANS_X ];
					translateY = matrixFactors[ Matrix.MTRANS_Y ];
					currentScale = matrixFactors[ Matrix.MSCALE_X ];

					if (!animating) 
					{
						centerImage();
					}
				} else if (touchMode == 2 && animating == false) 
				{
					//
					// zoom mode
					//
					float distance = spacing(event);

					if (distance > 10) 
					{

						imageMatrix.set(savedMatrix);
						// For example, spacing 200 at start and 300 now gives 1.5. At currentScale
						// 6 with maxScale 8, the product 9 is clamped by postScale(8/6).
						float scale = (distance / baseDistance);

						imageMatrix.getValues(matrixFactors);

						currentScale = matrixFactors[ Matrix.MSCALE_X ];

						if (currentScale * scale <= minScale) 
						{
							imageMatrix.postScale(minScale / currentScale, minScale/ currentScale, pivot.x, pivot.y);
						} 
						else if (currentScale * scale >= maxScale) 
						{
							imageMatrix.postScale(maxScale / currentScale, maxScale/currentScale, pivot.x, pivot.y);
						} 
						else 
						{
							imageMatrix.postScale(scale, scale, pivot.x, pivot.y); 
						}

						imageMatrix.getValues(matrixFactors);

						translateX = matrixFactors[ Matrix.MTRANS_X ];
						translateY = matrixFactors[ Matrix.MTRANS_Y ];
						currentScale = matrixFactors[ Matrix.MSCALE_X ];

						if (!animating) 
						{
							centerImage();
						}
					}
				}
				break;
			}

			//
			// Perform the transformation
			//
			invalidate();

			// consumed is set by onDoubleTap, and here it triggers performClick for accessibility.
			if (isConsumed()) 
			{
				resetState();
				v.performClick();
			}

			// Returning true for ACTION_DOWN is what keeps later events of the gesture coming to
			// this listener.
			return true;
		}
	}


}
