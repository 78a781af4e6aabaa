/*
 * Sets up the networking library and the global image loader once when the app process starts. The
 * loader's default display options cache images both in memory and on disk.
 */
package com.pelrifen.draw3d;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		AndroidNetworking.initialize(getApplicationContext());
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.defaultDisplayImageOptions(options)
			.build();

		// This must run before any displayImage call. The adapters pass no options of their own,
		// so every image they load gets this caching.
		ImageLoader.getInstance().init(config);
	}
}
