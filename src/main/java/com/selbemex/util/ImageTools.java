/*
 * Provides static helpers for turning a photo file into a stored JPEG. readPictureDegree reads the
 * EXIF orientation, zoomBitmapByWidth scales to a target width and applies that rotation in one
 * pass, and savePicToSDCard writes the result. checkSDCardAvailable lets callers test external
 * storage before writing. None of the helpers keep state.
 */
package com.selbemex.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：SD 卡检查、读取照片旋转角度、按宽度缩放旋转、保存为 JPEG。
 */
public class ImageTools {

	/**
	 * @return SD 卡（外部存储）已挂载且可写时返回 true
	 */
	public static boolean checkSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 读取图片 EXIF 中的旋转角度
	 * @return 0、90、180 或 270；读取失败时为 0
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing orientation tag defaults to normal and so falls to the 0 case. Flipped and
			// transposed orientations also map to 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 按宽度等比缩放，再旋转 degree 度
	 * @return 新图；bitmap 为 null 时返回 null
	 */
	public static Bitmap zoomBitmapByWidth(Bitmap bitmap, int width, int degree) {
		if (bitmap == null) {
			return null;
		}
		// One factor for both axes keeps the aspect ratio. For example, a 2000x1500 bitmap scaled
		// to width 500 gives a factor of 0.25, so it becomes 500x375.
		float scale = (float) width / bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Rotation is applied after scaling, so width is the width before rotation. In the example
		// above, a 90 degree turn makes the result 375 wide and 500 high.
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把图片以 JPEG 格式写入 file
	 * @return 写入成功返回 true；bitmap 为 null 或写入失败返回 false
	 */
	public static boolean savePicToSDCard(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Quality is 90 out of 100. If encoding fails, compress returns false without
			// throwing, and that false is passed back after the flush.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
