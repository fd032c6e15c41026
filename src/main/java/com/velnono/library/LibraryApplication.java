package com.velnono.library;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.velnono.library.util.ServerAddress;
import com.velnono.library.util.SharedPreUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Named in the manifest: prepares what the other classes assume is ready, the preferences of
 * SharedPreUtils and the image loader singleton.
 */
public class LibraryApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreUtils.init(this);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new ServerImageDownloader(this)).build();
		ImageLoader.getInstance().init(config);
	}

	/** Downloads images through the library.server setting. */
	private static class ServerImageDownloader extends BaseImageDownloader {

		ServerImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			return super.getStreamFromNetwork(ServerAddress.map(imageUri), extra);
		}
	}
}
