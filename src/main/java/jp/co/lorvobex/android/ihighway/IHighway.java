/*
 * Application subclass that publishes the first created instance through a static accessor. At
 * that moment it also caches the app's own version code and name, read from the package manager. A
 * later instance neither replaces it nor loads version data, and if the lookup fails the defaults
 * of 0 and null remain.
 */
package jp.co.lorvobex.android.ihighway;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class IHighway extends Application {

	private static final String TAG = "IHighway";

	/**
	 * Stays null until onCreate runs, so a getInstance call before then yields null.
	 */
	private static IHighway instance;

	private int versionCode = 0;
	private String versionName = null;

	@Override
	public final void onCreate() {
		super.onCreate();
		IHighwayLog.v(TAG, "onCreate()");

		if (instance == null) {
			instance = this;

			PackageManager pm = getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
				versionCode = pi.versionCode;
				versionName = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				IHighwayLog.e(TAG, "onCreate()", e);
			}
		}
	}

	@Override
	public final void onTerminate() {
		IHighwayLog.v(TAG, "onTerminate()");
	}

	public static IHighway getInstance() {
		return instance;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
}
