// Stand-in for Umeng analytics (not in these sources): logs what it would report.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/**
	 * Fetches nothing here; Umeng's call pulls online parameters.
	 */
	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "onEvent " + event);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause");
	}
}
