/*
 * Shows one image full-screen in a gesture-enabled view, fetched from the URL in the launching
 * intent's "imageUrl" extra. The shared image loader drives a progress spinner through its
 * callbacks, and a tap on the image closes the screen. Resume and pause report page start and end
 * to the analytics agent.
 */
package com.selbemex.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;
import com.selbemex.christmas.crafter4Android.R;
import com.umeng.analytics.MobclickAgent;

public class ActivityShowIM extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here is paired with page end in onPause, so each visible stretch of this
		// screen is counted once.
		MobclickAgent.onPageStart("ActivityShowIM");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityShowIM");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crafter_standard_image);
		// Stretches the window to fill the screen after the layout is set, so the image area is
		// not held to the window's default size.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		String stepViewUrl = getIntent().getStringExtra("imageUrl");
		
		final GestureImageView viewStep = (GestureImageView) findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
		
		ImageLoader.getInstance().displayImage(stepViewUrl, viewStep, new SimpleImageLoadingListener() {
	         @Override
	         public void onLoadingStarted(String imageUri, View view) {
	        	 spinner.setVisibility(View.VISIBLE);
	         }

	         @Override
	         public void onLoadingFailed(String imageUri, View view,
	             FailReason failReason) {
	        	 spinner.setVisibility(View.GONE);
	        	 // On failure the spinner is hidden and a bundled default picture replaces
	        	 // whatever the view showed, so the screen is not left blank; cancellation below
	        	 // is handled the same way.
	        	 viewStep.setImageResource(R.drawable.image_default);
	         }

	         @Override
	         public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        	 spinner.setVisibility(View.GONE);
	         }
	         @Override
			 public void onLoadingCancelled(String imageUri, View view) {
				spinner.setVisibility(View.GONE);
				viewStep.setImageResource(R.drawable.image_default);
			 }
		});
		
		viewStep.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityShowIM.this.finish();
			}
		});
	}
  
}
