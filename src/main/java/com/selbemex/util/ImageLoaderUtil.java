/*
 * Displays remote images through one shared Universal Image Loader instance, which is set up
 * lazily on the first call. Each request uses the caller's display options, or a default set when
 * none are given. Every request goes through one listener, which fades a bitmap in only the first
 * time its URI finishes loading. Two factory methods build option presets that use the header
 * placeholder for loading, empty and failed images.
 */
package com.selbemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.selbemex.christmas.crafter4Android.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderUtil {

	/**
	 * Shared by every call, so its record of already-faded URIs lasts for the whole process, not
	 * for one view or screen.
	 */
	private static  ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static ImageLoader imageLoader=null;
	private static Object lock=new Object();
	
	
	public static void displayImage(Context c, String imageUrl, ImageView imageView, DisplayImageOptions options, int angleSize) {
		// Double-checked locking: the outer test skips the lock once the loader exists, and the
		// inner test stops two threads that both passed the outer test from both initialising it.
		if (imageLoader==null) {
			synchronized (lock) {
				if(imageLoader==null){
					imageLoader = ImageLoader.getInstance();
					// The configuration takes the Context from whichever call comes first; later
					// calls reuse the loader without looking at their own Context.
					ImageLoaderConfiguration config =new ImageLoaderConfiguration
							.Builder(c)
							.denyCacheImageMultipleSizesInMemory()
							.threadPoolSize(3)
							.build(); 
					imageLoader.init(config);
				}
			}
		}
		 
		DisplayImageOptions dio;
		// The default options show image_default while loading, cache in memory and on disc, and
		// decode as RGB_565, which uses 2 bytes per pixel instead of 4.
		if (options == null) {

			dio = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_default)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		} else {
			dio = options;
		}

		imageLoader.displayImage(imageUrl, imageView, dio, animateFirstListener);
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs are only ever added, never removed, so a URI fades once per process; the list is
		 * synchronized because load callbacks may come from more than one request.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load delivers no bitmap, so the URI is not recorded and a later successful
			// load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first completion for a URI runs a 350 ms fade and records it,
				// and a later completion for the same URI shows the image without a fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 350);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	public static DisplayImageOptions getHeaderOption(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.header_default)
		.showImageForEmptyUri(R.drawable.header_default)
		.showImageOnFail(R.drawable.header_default)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheOnDisc(true)
		.build();
		return options;
	}
	
	/**
	 * Same as the header preset, except that it also decodes as RGB_565 to save memory.
	 */
	public static DisplayImageOptions getGrideViewOption(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.header_default)
		.showImageForEmptyUri(R.drawable.header_default)
		.showImageOnFail(R.drawable.header_default)
		.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		return options;
	}

}
