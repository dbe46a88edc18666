/*
 * Fits the drawable into the view, centered, and adds a pinch zoom on top. Any change of drawable,
 * size or zoom rebuilds the image matrix in fitImage: the fit first, then zoomMatrix
 * post-concatenated, so the zoom works in view pixels around the fingers. Every touch goes to the
 * ScaleGestureDetector first. While two or more pointers are down, ImageView's own press handling
 * gets a cancel, so a pinch never clicks.
 */
package calbetra.imageindicatorview.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image whole (fitted) until a two-finger pinch zooms it, between 1x
 * and the max zoom. Taps and long presses still reach its click listeners.
 */
public class TouchImageView extends ImageView {

	/**
	 * At the default of 1, the clamp in onScale allows only 1, so pinches do nothing until
	 * setMaxZoom raises it.
	 */
	private float maxZoom = 1f;
	private float zoom = 1f;
	/**
	 * The pinches applied on top of the fitted image.
	 */
	private final Matrix zoomMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// With maxZoom 7, zoom 2 and factor 5 give 10, which is clamped to 7, so the step
				// below scales by 7 / 2 = 3.5.
				float next = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				if (next == 1f) {
					// Resetting at 1 drops any shift left by scaling around earlier focus points,
					// so the image returns exactly to the fit.
					zoomMatrix.reset();
				} else {
					zoomMatrix.postScale(next / zoom, next / zoom,
							detector.getFocusX(), detector.getFocusY());
				}
				zoom = next;
				fitImage();
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1) {
			// a pinch is no tap: cancel the press and keep the pager from taking the gesture
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(
				new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		matrix.postConcat(zoomMatrix);
		setImageMatrix(matrix);
	}
}
