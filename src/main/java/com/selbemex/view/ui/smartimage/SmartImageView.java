/*
 * An ImageView that loads its picture from a URL through ImageLoaderUtil and can clip itself to
 * rounded corners. Each setImageUrl overload calls load, which records the corner radius, redraws,
 * and passes the URL, options and radius to the loader. onDraw clips only when that radius is
 * positive, so an angleSize of 0 gives square corners and normal drawing.
 */
package com.selbemex.view.ui.smartimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.util.ImageLoaderUtil;

/**
 * 显示网络图片的 ImageView。图片由 ImageLoaderUtil（universal-image-loader）加载；
 * 给了 angleSize 时，绘制时把四个角裁成半径为 angleSize 像素的圆角。
 */
public class SmartImageView extends ImageView {

	/** 圆角半径（像素），0 表示直角 */
	private int angleSize;
	private final Path clipPath = new Path();
	private final RectF clipRect = new RectF();

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 用默认的显示选项加载图片，直角 */
	public void setImageUrl(String url) {
		// A null options value is passed on; what the loader does with it is ImageLoaderUtil's
		// business.
		load(url, null, 0);
	}

	/** 用给定的显示选项加载图片，直角 */
	public void setImageUrl(String url, DisplayImageOptions options) {
		load(url, options, 0);
	}

	/** 用默认的显示选项加载图片，四角裁成半径 angleSize 像素的圆角 */
	public void setImageUrl(String url, int angleSize) {
		load(url, null, angleSize);
	}

	private void load(String url, DisplayImageOptions options, int angleSize) {
		// 列表里的View会被复用，每次都重设圆角
		this.angleSize = angleSize;
		// The redraw makes the new radius apply at once to whatever the view shows now, before the
		// loaded image arrives.
		invalidate();
		// The radius is handed to the loader as well as kept here, so both the loaded bitmap and
		// this view's clip take the same value.
		ImageLoaderUtil.displayImage(getContext(), url, this, options, angleSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero or negative radius skips the path work entirely and draws as a plain ImageView.
		if (angleSize <= 0) {
			super.onDraw(canvas);
			return;
		}
		clipRect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(clipRect, angleSize, angleSize, Path.Direction.CW);
		// Save and restore keep the rounded clip from affecting anything drawn on the canvas after
		// this view.
		int count = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}
}
