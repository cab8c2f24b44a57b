/*
 * Runs once per process start: it adds one to a launch counter stored under "appcounter" in the
 * private preferences file, then sets up the shared ImageLoader singleton with disk and memory
 * caching, exact scaling and a 300 ms fade-in. A static connectivity check serves the activities
 * before they go online. The nested AppConstant names that preferences file and the keys that
 * BirthdayEntry and CardActivity use to pass the sender, recipient, theme, message, card URL and
 * ad flag from screen to screen.
 */
package com.fennolor.birthdaycardmaker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class BirthdayApplication extends Application {
	private SharedPreferences prefs;
	private Editor editor;
	private int totalCount;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		prefs = this.getSharedPreferences(AppConstant.prefName, Context.MODE_PRIVATE);
		editor = prefs.edit();
		// A missing key reads as 0, so the first launch stores 1. BirthdayEntry shows its dialog
		// only when the count is above 1, which means from the second launch on.
		totalCount = prefs.getInt("appcounter", 0);
		totalCount++;
		editor.putInt("appcounter", totalCount);
		// commit() writes synchronously, so the new count is stored before any activity reads it.
		editor.commit();
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache())
				.discCacheSize(100 * 1024 * 1024).build();
		// Application.onCreate runs before any activity, so the loader is initialised before any
		// screen can ask it for images.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Returns true exactly when getActiveNetworkInfo() gives a non-null NetworkInfo. Its
	 * connection state is not checked.
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Key names for the prefName file. The values are the stored keys, so they must not change.
	 */
	public static class AppConstant {
		public static final String APPNAME = "Birthday Card Maker";
		public static final String DEVELOPERNAME = "Example Apps Studio";
		public static final String baseURL = "http://cardservice.example/ios/services/BirthdayCard/";
		/**
		 * Every screen reads and writes this one file, so an editor.clear() on it removes every
		 * key, appcounter included.
		 */
		public static final String prefName = "bcmpref";
		
		public static final String fromname = "fromname";
		public static final String sendTo = "sendto";
		public static final String themeid = "themeid";
		public static final String messageid = "messageid";
		public static final String cardurl = "cardURL";
		public static final String iscreated = "iscreated";
		public static final String SHOW_FULL_AD = "show_full_Ad";
	}
}
