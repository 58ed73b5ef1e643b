/*
 * Stand-in for the gesture-imageview library's view (com.polites.android.GestureImageView), which no
 * package registry serves. A small working replacement: an ImageView with pinch-zoom; single taps
 * still reach its OnClickListener.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers, between the fitted size and four times it.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private ScaleGestureDetector scaleDetector;
	private float zoom = 1f;
	private boolean multiTouch;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (getDrawable() == null) {
					return false;
				}
				if (getScaleType() != ScaleType.MATRIX) {
					// Start from the matrix the current scale type draws with.
					Matrix fitted = new Matrix(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
					setImageMatrix(fitted);
					zoom = 1f;
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The stub only zooms, clamped between the fitted size and four times it; it has
				// no drag, fling or double-tap handling, unlike the library's view, which also
				// pans the zoomed image.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= factor;
				Matrix m = new Matrix(getImageMatrix());
				m.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(m);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			multiTouch = false;
		}
		if (event.getPointerCount() > 1 && !multiTouch) {
			// A pinch is not a click: cancel the press the first finger started.
			multiTouch = true;
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return multiTouch || super.onTouchEvent(event);
	}
}
