/*
 * Stand-in for the umeng social SDK's share image (com.umeng.socialize.media.UMImage). Nothing is
 * shared in this build, so the picture is not fetched.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * A picture to share, named by its URL.
 */
public class UMImage {

	public UMImage(Context context, String imageUrl) {
	}
}
