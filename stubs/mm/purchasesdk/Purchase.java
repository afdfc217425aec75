// Stand-in for the China Mobile MM billing SDK (not in these sources): no billing service here, so every order answers unpaid.
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int BILLING_UNPAID = 401;
	private static final String TAG = "Purchase";
	private static Purchase instance;
	private String appId;

	public static Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化完成";
		case BILLING_UNPAID:
			return "未支付，无计费服务";
		default:
			return "未知结果 " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		Log.d(TAG, "init " + appId);
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		Log.d(TAG, "order " + paycode);
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("Paycode", paycode);
		listener.onBillingFinish(BILLING_UNPAID, answer);
	}
}
