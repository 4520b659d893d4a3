/*
 * Static logging wrappers over android.util.Log that print only while AppStatus.isOutLog is true;
 * the one-argument forms use the fixed tag isLog, and the two-argument forms use the caller's tag.
 */
package teldaren.alvobex.com.cn.utils;

import android.util.Log;

public class L {
	/**
	 * Throwing here means that even a reflective call cannot produce an instance.
	 */
	private L(){/* 不能被实例化 */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	private static final String TAG = "isLog";

	public static void i(String msg) {
		if (AppStatus.isOutLog)
			Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (AppStatus.isOutLog)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (AppStatus.isOutLog)
			Log.e(TAG, msg);
	}

	public static void v(String msg) {
		if (AppStatus.isOutLog)
			Log.v(TAG, msg);
	}
	public static void i(String tag, String msg) {
		if (AppStatus.isOutLog)
			Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (AppStatus.isOutLog)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (AppStatus.isOutLog)
			Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (AppStatus.isOutLog)
			Log.v(tag, msg);
	}
}
