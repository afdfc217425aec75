// Stand-in for the China Unicom billing SDK (not in these sources): no billing service here, so every payment answers unpaid.
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	public static final int PAY_FAILED = 2;
	private static final String TAG = "Unipay";
	private static Utils instance;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String desc);
	}

	public static Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void initSDK(Context context, int mode) {
		Log.d(TAG, "initSDK " + mode);
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		Log.d(TAG, "pay " + paycode);
		listener.PayResult(paycode, PAY_FAILED, "unpaid");
	}
}
