/*
 * Sends messages to android.util.Log under one shared tag, with the caller's tag in brackets in
 * front of the message text. Each level is gated by its own compile-time flag. All the flags are
 * false here, so every method returns without logging.
 */
package jp.co.lorvobex.android.ihighway.util;

import android.util.Log;

public final class IHighwayLog {
	// ログ出力のみに使用
	private static final String TAG = "IHighway";

	/**
	 * These are static final constants, so a false flag lets the compiler drop the guarded Log
	 * call and the string concatenation inside that method.
	 */
	private static final boolean LOGV = false;
	private static final boolean LOGD = false;
	private static final boolean LOGI = false;
	private static final boolean LOGW = false;
	private static final boolean LOGE = false;

	// 隠しコンストラクタ
	private IHighwayLog() {
	}

	public static void v(String tag, String msg) {
		if (LOGV) {
			Log.v(TAG, "[" + tag + "] " + msg);
		}
	}

	public static void v(String tag, String msg, Throwable t) {
		if (LOGV) {
			Log.v(TAG, "[" + tag + "] " + msg, t);
		}
	}

	public static void d(String tag, String msg) {
		if (LOGD) {
			Log.d(TAG, "[" + tag + "] " + msg);
		}
	}

	public static void d(String tag, String msg, Throwable t) {
		if (LOGD) {
			Log.d(TAG, "[" + tag + "] " + msg, t);
		}
	}

	public static void i(String tag, String msg) {
		if (LOGI) {
			Log.i(TAG, "[" + tag + "] " + msg);
		}
	}

	public static void w(String tag, Throwable t) {
		if (LOGW) {
			Log.w(TAG, "[" + tag + "]", t);
		}
	}

	public static void w(String tag, String msg) {
		if (LOGW) {
			Log.w(TAG, "[" + tag + "] " + msg);
		}
	}

	public static void w(String tag, String msg, Throwable t) {
		if (LOGW) {
			Log.w(TAG, "[" + tag + "] " + msg, t);
		}
	}

	public static void e(String tag, String msg) {
		if (LOGE) {
			Log.e(TAG, "[" + tag + "] " + msg);
		}
	}

	public static void e(String tag, String msg, Throwable t) {
		if (LOGE) {
			Log.e(TAG, "[" + tag + "] " + msg, t);
		}
	}
}
