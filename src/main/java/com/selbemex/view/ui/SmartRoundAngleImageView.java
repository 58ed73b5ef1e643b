/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view. The corner
 * radii are read once from layout attributes when the view is built, and every draw applies them.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selbemex.christmas.crafter4Android.R;

/**
 * 圆角 ImageView：绘制时把四个角裁成 roundWidth × roundHeight 的椭圆角
 * （布局属性 roundWidth / roundHeight，默认 5dp）。
 */
public class SmartRoundAngleImageView extends ImageView {

	private float roundWidth;
	private float roundHeight;
	private final Path clipPath = new Path();
	private final RectF clipRect = new RectF();

	public SmartRoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default is 5dp turned into pixels; with a display density of 2, a corner missing
		// from the layout gets a 10px radius.
		float defaultRound = 5 * context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartRoundAngleImageView);
		roundWidth = a.getDimension(R.styleable.SmartRoundAngleImageView_roundWidth, defaultRound);
		roundHeight = a.getDimension(R.styleable.SmartRoundAngleImageView_roundHeight, defaultRound);
		// The TypedArray must be recycled only after both dimensions are read, because
		// getDimension can't be used on a recycled array.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip path is rebuilt on every draw from the current size, so it stays correct after
		// the view is resized; the path and rect fields are reused to avoid allocating during
		// drawing.
		clipRect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(clipRect, roundWidth, roundHeight, Path.Direction.CW);
		// Saving before the clip and restoring to the saved count afterwards keeps the rounded
		// clip from spreading to anything drawn on the canvas after the image.
		int count = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}
}
