/*
 * Wraps the shared Universal Image Loader singleton so that callers can load a URL into an
 * ImageView with one call. Each call passes a drawable resource that is shown while loading, for
 * an empty URI and on failure. Each public display method builds its DisplayImageOptions through a
 * private helper: plain, rounded-corner or circular, and all of them cache in memory and on disk.
 * The same singleton backs cache clearing and the scroll listener that pauses loading. The loader
 * must therefore be initialised with a configuration before any of these calls.
 */
package com.hyphenate.easeui.utils;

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

/**
 *  封装图片框架--UniversImageLoader
 */
public class ImageLoaderUtil {

    public static final int DEFAULT_IMAGE_ICON = 0x0000;  //默认头像
    public static final int DEFAULT_IMAGE_POSTER = 0x0001;  //默认海报
    public static final int DEFAULT_IMAGE_DETAIL_ICON = 0x0002;  //默认活动详情

    /**
     * Captured once at class load; every method here shares this instance and its caches.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * One resource serves as the loading, empty-URI and failure placeholder, with exact scaling
     * and RGB_565 decoding.
     */
    public static void DisplayImage(String url, ImageView imageView, int resources) {
        imageLoader.displayImage(url, imageView, setDefaultImageViewOption(resources));
    }

    /**
     * @param url
     * @param imageView
     * @param roundPix  圆角半径，小于等于0时使用10
     * @param resources
     */
    public static void DisplayRoundImage(String url, ImageView imageView, int roundPix, int resources) {
        imageLoader.displayImage(url, imageView, setRoundImageViewOption(roundPix, resources));
    }

    /**
     * 圆形头像   圆形头像居多 默认值
     * @param url
     * @param imageView
     */
    public static void DisplayCircleImage(String url, ImageView imageView, int resources) {
        imageLoader.displayImage(url, imageView, setCircleImageViewOption(resources));
    }

    /**
     * 默认图片配置
     *
     * @param resources
     */
    private static DisplayImageOptions setDefaultImageViewOption(int resources) {
        DisplayImageOptions displayImageOptions = initDisplayImageOptions(resources, resources, resources);

        return displayImageOptions;
    }

    /**
     * 设置圆形头像
     *
     * @return
     */

    private static DisplayImageOptions setCircleImageViewOption(int resources) {
        // A 9999-pixel corner radius exceeds half of any ordinary view size, so the bitmap is
        // drawn as a circle. Unlike the other options, this one leaves scale type, EXIF handling
        // and bitmap config at the builder defaults.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(resources)
                .showImageForEmptyUri(resources)
                .showImageOnFail(resources)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(9999)).build();
        return options;

    }


    /**
     * 设置图片的圆角角度
     *
     * @param roundPix
     * @return
     */
    private static DisplayImageOptions setRoundImageViewOption(int roundPix, int resources) {

        // roundPix is passed through unchanged; initRoundedDisplayImageOptions replaces
        // non-positive values.
        DisplayImageOptions roundedImageViewOptions = initRoundedDisplayImageOptions(resources, resources, resources, roundPix);

        return roundedImageViewOptions;
    }

    /**
     * 设置图片（默认图）
     *
     * @param imageResOnLoading
     * @param imageResForEmptyUri
     * @param imageResOnFail
     * @return
     */

    private static DisplayImageOptions initDisplayImageOptions(int imageResOnLoading, int imageResForEmptyUri, int imageResOnFail) {
        // EXACTLY scales the decoded image to the target view size, and considerExifParams applies
        // the EXIF orientation. RGB_565 uses two bytes per pixel with no alpha, which halves
        // memory against ARGB_8888 but drops transparency.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(imageResOnLoading).        //设置图片在下载期间显示的图片
                showImageForEmptyUri(imageResForEmptyUri).  //设置图片Uri为空或是错误的时候显示的图片
                showImageOnFail(imageResOnFail).        //设置图片加载或解码过程中发生错误显示的图片
                cacheInMemory(true).                        //设置下载的图片是否缓存在内存中
                cacheOnDisk(true).                          //设置下载的图片是否缓存在SD卡中
                considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)          // 设置图片以如何的编码方式显示
                .build();
        return options;
    }


    /**
     * 设置图片的圆角
     *
     * @param imageResOnLoading
     * @param imageResForEmptyUri
     * @param imageResOnFail
     * @return
     */
    private static DisplayImageOptions initRoundedDisplayImageOptions(int imageResOnLoading, int imageResForEmptyUri, int imageResOnFail, int roundPix) {

        // A non-positive radius falls back to 10 px: roundPix 0 or -3 becomes 10, while 6 stays 6.
        roundPix  = roundPix <=0 ? 10:roundPix;

        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(imageResOnLoading)
                .showImageForEmptyUri(imageResForEmptyUri)
                .showImageOnFail(imageResOnFail)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(roundPix))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        return options;
    }


    /**
     * Clears both caches of the shared loader, so afterwards every image is fetched again from its
     * source.
     */
    public static void cleanData(){
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();

    }

    /**
     * Fades an image in over 100 ms only the first time its URI finishes loading. The list is
     * static and spans all instances, so later displays of the same URI appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Grows by one entry per distinct URI; nothing in this class removes entries.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips both the animation and the recording, so a failed load can still
            // fade in on a later success. The cast assumes the listener is attached to ImageView
            // displays.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 100);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


    /**
     * Only a ListView or GridView gets a PauseOnScrollListener, which pauses the shared loader
     * while scrolling or flinging according to the flags. Any other view is left untouched, and
     * the call replaces the list's existing scroll listener.
     */
    public static void setOnScrollListener(View view,boolean isPauseOnScroll, boolean isPauseOnFling) {
        if (view instanceof ListView)
            ((ListView) view).setOnScrollListener(new PauseOnScrollListener(imageLoader, isPauseOnScroll, isPauseOnFling));
        else if (view instanceof GridView)
            ((GridView) view).setOnScrollListener(new PauseOnScrollListener(imageLoader, isPauseOnScroll, isPauseOnFling));
    }

}
