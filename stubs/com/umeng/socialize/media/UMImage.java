/*
 * Stand-in for the Umeng share SDK's UMImage: an image (by URL) attached to a share; nothing
 * here shows it.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}
