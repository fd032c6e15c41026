/*
 * Displays remote images into ImageViews through the shared Universal Image Loader singleton,
 * building a DisplayImageOptions for each call. One drawable resource serves as the loading,
 * empty-URI and failure placeholder. The plain, rounded-corner and circular variants differ only
 * in the displayer and scaling they set, and each turns on memory and disk caching. cleanData
 * empties both caches, and setOnScrollListener can hold back loading while a list or grid scrolls.
 * The ImageLoader must be initialised by the application before any display call, because the
 * instance is fetched when the class loads.
 */
package com.velnono.library.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderUtil {

	/**
	 * Fetched once when the class loads; every method here works on this one singleton, so its
	 * caches are the same ones any ImageLoader.getInstance() caller sees.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	public final static int DEFAULT_IMAGE_ICON = 0;
	public final static int DEFAULT_IMAGE_POSTER = 1;
	public final static int DEFAULT_IMAGE_DETAIL_ICON = 2;

	public static void DisplayImage(String url, ImageView imageView,
									int resources) {
		// Images are decoded at the target view's size (EXACTLY) as RGB_565, so any transparency
		// in the source is lost.
		imageLoader.displayImage(url, imageView,
				setDefaultImageViewOption(resources));
	}

	public static void DisplayRoundImage(String url, ImageView imageView, int roundPix, int resources) {
		// A roundPix of zero or below becomes 10 further down, so DisplayRoundImage(url, view, 0,
		// res) draws 10-pixel corners.
		imageLoader.displayImage(url, imageView,
				setRoundImageViewOption(roundPix, resources));
	}

	/**
	 * display circle images
	 * 
	 * @param url
	 *            : image url
	 * @param imageView
	 *            : imageView which will display
	 * @param resources
	 */
	public static void DisplayCircleImage(String url, ImageView imageView,
			int resources) {
		imageLoader.displayImage(url, imageView,
				setCircleImageViewOption(resources));
	}

	/**
	 * display retangle images
	 * 
	 * @param resources
	 * @return
	 */
	private static DisplayImageOptions setDefaultImageViewOption(int resources) {
		DisplayImageOptions displayImageOptions = initDisplayImageOptions(
				resources, resources, resources);
		return displayImageOptions;
	}

	/**
	 * display circle images
	 * 
	 * @param resources
	 * @return
	 */
	private static DisplayImageOptions setCircleImageViewOption(int resources) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(resources)
				.showImageForEmptyUri(resources).showImageOnFail(resources)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(9999)).build();
		return options;
	}

	/**
	 * display round corner images
	 * 
	 * @param roundPix
	 *            : round pix
	 * @param resources
	 *            : Drawaab resources id
	 * @return
	 */
	private static DisplayImageOptions setRoundImageViewOption(int roundPix,
			int resources) {
		DisplayImageOptions roundedImageViewOptions = initRoundedDisplayImageOptions(
				resources, resources, resources, roundPix);
		return roundedImageViewOptions;
	}

	/**
	 * considerExifParams rotates photos by their EXIF orientation; EXACTLY scales the decode to
	 * the view's size; RGB_565 uses 2 bytes per pixel instead of 4 but keeps no alpha.
	 */
	private static DisplayImageOptions initDisplayImageOptions(
			int imageResOnLoading, int imageResForEmptyUri, int imageResOnFail) {
		// 固定大小，并对图片进行缩放调整
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(imageResOnLoading)
				.showImageForEmptyUri(imageResForEmptyUri)
				.showImageOnFail(imageResOnFail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	private static DisplayImageOptions initRoundedDisplayImageOptions(
			int imageResOnLoading, int imageResForEmptyUri,
			int imageResOnFail, int roundPix) {

		// Guards against zero or negative radii, which would draw no rounding.
		if (roundPix <= 0) {
			roundPix = 10;
		}
		// 固定大小，并对图片进行缩放调整
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(imageResOnLoading)
				.showImageForEmptyUri(imageResForEmptyUri)
				.showImageOnFail(imageResOnFail).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(roundPix))
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		return options;
	}

	/**
	 * Both clears run on the caller's thread, and the disk clear deletes cached files, so the next
	 * display of any URL downloads it again.
	 */
	public static void cleanData() {
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}

	public static void setOnScrollListener(View view, boolean isPause,
			boolean isPauseOnFling) {
		// Views that are neither ListView nor GridView are left untouched; the new listener
		// replaces any scroll listener already set, isPause pausing loads during touch scrolls and
		// isPauseOnFling during flings.
		if (view instanceof ListView) {
			((ListView) view).setOnScrollListener(new PauseOnScrollListener(
					imageLoader, isPause, isPauseOnFling));
		} else if (view instanceof GridView) {
			((GridView) view).setOnScrollListener(new PauseOnScrollListener(
					imageLoader, isPause, isPauseOnFling));
		}

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every instance shares the set of URIs already shown, and it grows by one
		 * entry per distinct URI for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded, so a later successful load of the
			// same URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// 是否第一次显示
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Only the first successful display of a URI gets the 100 ms fade; later displays
				// of that URI appear at once.
				if (firstDisplay) {
					// 图片淡入效果
					FadeInBitmapDisplayer.animate(imageView, 100);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
