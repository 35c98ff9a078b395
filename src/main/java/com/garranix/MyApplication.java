/*
 * Sets up process-wide state when the app starts and exposes it through a static instance.
 * onCreate installs the crash handler, records the instance, creates the location client with its
 * listener, builds four image display option sets and configures the global image loader. A lookup
 * starts with requestLocationInfo, which sets options, starts the client and asks for a fix. The
 * listener then stores the city or a failure text in address, and sendBroadCast stops the client
 * and sends that value out in two broadcasts. The saved login and the device id are also kept here
 * for screens to share.
 */
package com.garranix;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.CrashHandler;
import com.garranix.domain.LoginItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static MyApplication mInstance = null;

	private LoginItem.Login login;

	public List<String> message_list = new ArrayList<String>();

	
	
	
	



	/**
	 * Shared loader singleton; image display through it only works after initImageLoader has
	 * called init.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The four option sets differ only in placeholder and corners: options uses default_bg with
	 * square corners, options2 uses user_default with a corner radius of 150, options3 uses
	 * default_bg with radius 20, and options4 uses default_bg2 with radius 20.
	 */
	public DisplayImageOptions options;
	public DisplayImageOptions options2;
	public DisplayImageOptions options3;
	public DisplayImageOptions options4;
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Stays null until onCreate, which is why stopLocationClient and requestLocationInfo check it
	 * before use.
	 */
	public LocationClient mLocationClient = null;
	public GeofenceClient mGeofenceClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private boolean isFirstGetLocation = true;
	/**
	 * Holds the latest lookup result: a city name, or the failure text when the fix has no city.
	 */
	public String address = "";

	
	/**
	 * Written by the start screen with the derived device id and read back when the device
	 * registers with the push server.
	 */
	private String mac_address;
	public void setMac_address(String mac_address){
		this.mac_address=mac_address;
	}
	public String getMac_address(){
		return this.mac_address;
	}
	
	public LoginItem.Login getLogin() {
		return login;
	}
	public void setLogin(LoginItem.Login login) {
		this.login = login;
	}
	
	@Override
	@TargetApi(9)
	public void onCreate() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// Set before the location client is created, so anything that runs afterwards can reach
		// the application through getInstance.
		mInstance = this;
		
		mLocationClient = new LocationClient(this);
		// Every fix the client delivers goes to myListener, which updates address and broadcasts
		// it.
		mLocationClient.registerLocationListener(myListener);
		mGeofenceClient = new GeofenceClient(this);

		super.onCreate();

		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888. IN_SAMPLE_INT decodes at
		// a reduced integer scale, and with no memory caching, decoded images live only on disk
		// between displays.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.showImageOnLoading(R.drawable.default_bg)
				.showImageOnFail(R.drawable.default_bg).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		options2 = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.showImageOnLoading(R.drawable.user_default)
				.showImageOnFail(R.drawable.user_default).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(150))
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		options3 = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.showImageOnLoading(R.drawable.default_bg)
				.showImageOnFail(R.drawable.default_bg).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(20))
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		options4 = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.showImageOnLoading(R.drawable.default_bg2)
				.showImageOnFail(R.drawable.default_bg2).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(20))
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		initImageLoader(getApplicationContext());


	}

	/**
	 * Disk cache goes to Garranix/imageCache on external storage with MD5 file names and no size
	 * limit. Five loader threads run at priority NORM_PRIORITY - 2, which is 3. The memory cache
	 * is 2 * 1024 * 1024 = 2,097,152 bytes, and LIFO order loads the most recently queued image
	 * first.
	 */
	public static void initImageLoader(Context context) {
		String foldPath= Environment.getExternalStorageDirectory().getAbsolutePath();
		String path = foldPath + "/Garranix/imageCache";
		File cacheDir = new File(path);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.threadPoolSize(5).memoryCacheSize(2 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Re-initialising the singleton here is what makes imageLoader and the option sets usable
		// for display.
		ImageLoader.getInstance().init(config);
	}

	public static MyApplication getInstance() {
		return mInstance;
	}



	/**
	 * Both callbacks apply the same rule: no city gives the failure text, otherwise the city is
	 * stored and broadcast.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location.getCity() == null) {
				address = "定位失败";
				sendBroadCast("定位失败");
			} else {
				address = location.getCity();
				// Any city containing 市 loses its last character, so a four-character name ending
				// in 市 keeps its first three.
				if (address.contains("市")) {
					address = address.substring(0, address.length() - 1);
				}
				sendBroadCast(address);
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation.getCity() == null) {
				address = "定位失败";
				sendBroadCast("定位失败");
			} else {
				address = poiLocation.getCity();
				if (address.contains("市")) {
					address = address.substring(0, address.length() - 1);
				}
				sendBroadCast(address);
			}

		}

	}

	/**
	 * Stops the client first, so each request yields one broadcast pair. The same address extra
	 * goes out under two action names so that two separate receivers can each get it.
	 */
	public void sendBroadCast(String s) {
		stopLocationClient();
		Intent intent = new Intent("baiduLocalBroadcastReceiver");
		intent.putExtra("address", s);
		sendBroadcast(intent);

		Intent intent2 = new Intent("baiduLocalBroadcastReceiver2");
		intent2.putExtra("address", s);
		sendBroadcast(intent2);

	}

	/**
	 * Stops the client only if it is running; calling it when nothing is started does nothing.
	 */
	public void stopLocationClient() {
		if (mLocationClient != null) {
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
	}

	/**
	 * Options are rebuilt on every call. The client is started if idle, and a fix is requested
	 * only once it reports started.
	 */
	public void requestLocationInfo() {
		setLocationOption();
		if (mLocationClient != null) {
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}
		}
		if (mLocationClient != null) {
			if (mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			}
		}
	}

	/**
	 * Turns GPS on with bd09ll coordinates, asks for full address details and up to 10 points of
	 * interest, and disables the cached result so each request gets a fresh fix.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");

		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);

		option.setAddrType("all");
		option.setPoiNumber(10);
		option.disableCache(true);
		mLocationClient.setLocOption(option);
	}

}
