/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: debug logging.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String content) {
		Log.d("xUtils", String.valueOf(content));
	}
}
