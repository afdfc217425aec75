/*
 * Receives Purchase SDK callbacks for HelloLua and turns billing outcomes into a call to the
 * activity's native Reseponse. The constructor casts the context to HelloLua, so any other context
 * fails there. Billing and query results are built into text that is only printed to standard
 * output. The init result is instead sent as a message to the IAPHandler, and the download and
 * apply hooks do nothing.
 */
package com.game.pplbd;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private HelloLua context;
	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler) {
		this.context = (HelloLua) context;
		this.iapHandler = iapHandler;
	}

	private final String TAG = "IAPListener";

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		this.iapHandler.obtainMessage(10001);
		String paycode = null;
		int ret = 1;

		// Codes 102, 104 and 1001 keep ret at 1 and append any non-blank LeftDay, OrderId,
		// Paycode, TradeID and OrderType from the map. Every other code sets ret to 2 and uses
		// Purchase.getReason. Either way, Reseponse then gets (1, 2, ret).
		switch (code) {
		case 102:
		case 104:
		case 1001:
			MobclickAgent.onEvent(this.context, "purchase_" + paycode + "_FAILED");
			// The map may be null, in which case only the fixed success text is printed.
			if (arg1 != null) {
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0) {
					result += ",剩余时间 ： " + leftday;
				}
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += ",OrderID ： " + orderID;
				}
				paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += (",Paycode:" + paycode);
				}
				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result += (",tradeID:" + tradeID);
				}
				
				String ordertype = (String) arg1.get("OrderType");
				if (ordertype != null && ordertype.trim().length() != 0) {
					result += ",ORDERTYPE:" + ordertype;
				}
			}

			break;
		default:
			ret = 2;
			result = "订购结果：" + Purchase.getReason(code);
			MobclickAgent.onEvent(this.context, "purchase_" + paycode + "_FAILED");
			break;
		}

		Log.e("xxxxxxxxxxxxxxxxxxxxxxxx",
				"Response=" + context.Reseponse(1, 2, ret));

		System.out.println(result);
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		this.iapHandler.obtainMessage(10002);
		String result = "查询成功,该商品已购买";

		switch (code) {
		// Only code 101 reads the map; every other code takes the reason text instead.
		case 101:
			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0) {
				result += (",剩余时间 ： " + leftday);
			}
			String orderID = (String) arg1.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				result += (",OrderID ： " + orderID);
			}
			String keyString = (String) arg1.get("Paycode");
			if (keyString != null && keyString.trim().length() != 0) {
				result += (",Paycode:" + keyString);
			}
			break;
		default:
			result = "查询结果：" + Purchase.getReason(code);
			break;
		}
		System.out.println(result);

	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// Carries the reason text in obj under INIT_FINISH; sendToTarget delivers it on the
		// IAPHandler's thread.
		Message message = this.iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		String result = "初始化结果：" + Purchase.getReason(code);
		message.obj = result;
		message.sendToTarget();
		Log.e("初始化结果", "sddddddddddddddddddcccccccccccccccccccccccc");
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		// Only prints the reason; no message or native call follows.
		String result = "退订结果：" + Purchase.getReason(code);
		System.out.println(result);

	}

}
