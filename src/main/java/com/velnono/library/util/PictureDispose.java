/*
 * Reads only the image bounds first, then picks the largest power-of-two sample size that keeps
 * both sides at or above 480×800, and decodes the pixels once with it.
 */
package com.velnono.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Loads a photo file scaled down, so camera pictures fit in memory. */
public class PictureDispose {

	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	public static Bitmap decodeSampledBitmapFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles while the next halving would still leave a side at or above its limit; for
		// 1920×2560, 2 and then 4 pass and 8 stops, so the picture decodes at 480×640.
		while (options.outWidth / (inSampleSize * 2) >= MAX_WIDTH
				|| options.outHeight / (inSampleSize * 2) >= MAX_HEIGHT) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
