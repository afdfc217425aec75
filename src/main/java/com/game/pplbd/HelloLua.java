/*
 * Hosts the game's Cocos2d-x GL view and sends in-app purchases to one of two billing SDKs, chosen
 * by the SIM. onCreate sets up both SDKs and analytics. Only on devices reporting OpenGL ES 2.0
 * does it then build a frame holding a text field and a LuaGLSurfaceView. pay picks a pay code
 * from buildid: for SIM status 1 it orders through the static Purchase with an IAPListener, for
 * status 2 it calls Utils.pay on a worker thread, and for status 3 it reports failure to native
 * code at once. Outcomes reach the native Reseponse and, as toasts, the static mHandler built in
 * onCreate.
 */
package com.game.pplbd;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.unicom.dcLoader.Utils;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class HelloLua extends Cocos2dxActivity {
	static final int PICK_EXISTING_PHOTO_RESULT_CODE = 1;
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;

	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";

	private static String TAG = "HelloLua.Cocos2dxActivity";
	private static String LEASE_PAYCODE1 = "YOUR_PAYCODE_1";
	private static String LEASE_PAYCODE2 = "YOUR_PAYCODE_2";
	private static String LEASE_PAYCODE3 = "YOUR_PAYCODE_3";
	private static String LEASE_PAYCODE4 = "YOUR_PAYCODE_4";
	private static String LEASE_PAYCODE5 = "YOUR_PAYCODE_5";
	private static String LEASE_PAYCODE6 = "YOUR_PAYCODE_6";
	private static String LEASE_PAYCODE7 = "YOUR_PAYCODE_7";
	private static String LEASE_PAYCODE8 = "YOUR_PAYCODE_8";

	/**
	 * Created on the UI thread in onCreate, and only on the GLES 2.0 path. Until then it is null,
	 * so buttonClick or a Utils pay result arriving earlier would fail on sendMessage.
	 */
	private static Handler mHandler;
	/**
	 * The last created activity, shared by pay, the toast handler and getInstance.
	 */
	private static Context context;
	public static Purchase purchase;
	private IAPListener mListener;
	/**
	 * Set only after the view is built; LuaGLSurfaceView uses it as the owner of its quit dialog.
	 */
	public static Activity mActivity;
	String name, id, head;
	IAPHandler iapHandler;
	/**
	 * Pay code for the Utils path. pay writes it, and the result callback reads the field itself
	 * later on the worker thread, so a newer pay call changes the code used in that callback's
	 * event names.
	 */
	private String Code = "000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// 联通支付
		Utils.getInstances().initSDK(this, 1);

		MobclickAgent.updateOnlineConfig(this);

		iapHandler = new IAPHandler(this);

		// 初始化IAP
		mListener = new IAPListener(this, iapHandler);
		purchase = Purchase.getInstance();

		// A failure here is only logged, and init is still attempted.
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// If init throws, onCreate returns before the view, mHandler, mGLView and mActivity are
		// set, so all of them stay null.
		try {
			purchase.init(context, mListener);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (detectOpenGLES20()) {

			/* 获取APK包名 */
			String packageName = getApplication().getPackageName();
			super.setPackageName(packageName);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			final ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			final FrameLayout framelayout = new FrameLayout(this);
			framelayout.setLayoutParams(framelayout_params);
			final ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Added to the frame first, so the GL view added later is drawn over it.
			final Cocos2dxEditText edittext = new Cocos2dxEditText(this);
			edittext.setLayoutParams(edittext_layout_params);
			framelayout.addView(edittext);

			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					// Ids 1000 to 1004 each pick a toast, with 1003 and 1004 showing the same
					// text; any other id is only logged.
					int msgId = msg.what;
					Log.d(TAG, "--msgId=" + msgId);
					if (msgId == 1001) {
						Toast.makeText(context, "支付成功", 1000).show();
					} else if (msgId == 1000) {
						Toast.makeText(context, "系统错误", 1000).show();
					} else if (msgId == 1002) {
						Toast.makeText(context, "支付失败", 1000).show();
					} else if (msgId == 1003) {
						Toast.makeText(context, "支付取消", 1000).show();
					} else if (msgId == 1004) {
						Toast.makeText(context, "支付取消", 1000).show();
					}
				}
			};

			mGLView = new LuaGLSurfaceView(this);

			framelayout.addView(mGLView);
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			mGLView.setTextField(edittext);
			mActivity = this;
			setContentView(framelayout);
		} else {
			Log.d("activity", "don't support gles2.0");
			finish();
		}

	}

	static {
		// Runs when the class loads, before onCreate, so the native Reseponse is bound before any
		// caller can reach it.
		System.loadLibrary("game");
	}

	/**
	 * Posts the id to mHandler, so the toast shows on the UI thread whichever thread calls this.
	 */
	public static void buttonClick(int id) {
		Message msg = new Message();
		msg.what = id;
		mHandler.sendMessage(msg);

	}

	/**
	 * Implemented in the game library; every purchase path ends here with ID 1 for success and 2
	 * otherwise.
	 */
	public native int Reseponse(int s, int x, int ID);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 0) {
			Log.i("xxxxxxxxxxxxxxxxxxxxxxxx", "successful buy");

		} else {
			Log.i("xxxxxxxxxxxxxxxxxxxxxxxx", "fail buy");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to the GL view so its render thread stops along with the activity.
		mGLView.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is 2.0, and a
		// 3.0 device (0x30000) also passes.
		return (info.reqGlEsVersion >= 0x20000);
	}

	/**
	 * Returns the activity once onCreate has run and the boxed Integer 1 before that, so callers
	 * must check the type.
	 */
	public static Object getInstance() {
		if (context != null) {
			return context;
		} else {
			return 1;
		}

	}

	// 检测sim卡状况
	public int checkSIM() {
		// Maps the operator string to 1, 2 or 3; unknown, empty and null operators all give 3.
		int simstatus;// 1为是移动卡，2为联通，3为其它
		TelephonyManager telManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSimOperator();
		Log.e("Moden====================", operator);
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				simstatus = 1;// 中国移动系统。
			} else if (operator.equals("46001")) {
				simstatus = 2;// 中国联通系统。
			} else if (operator.equals("46003")) {
				simstatus = 3;// 中国电信系统。

			} else {
				simstatus = 3;
			}
		} else {
			simstatus = 3;
		}// 没有
		return simstatus;
	}

	/**
	 * Always returns 1, and the real outcome arrives later through Reseponse. productid only acts
	 * as a gate: 0 orders nothing. buildid picks the code in the same way for both SDKs: buildid 6
	 * gives LEASE_PAYCODE4 or "004", 11 or 12 give 7, and 0 or 13 fall through to LEASE_PAYCODE8
	 * or "000". checkSIM is queried again for each test.
	 */
	public int pay(int productid, int buildid) {
		Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "Moden=" + checkSIM());
		// 不支持sim卡
		if (checkSIM() == 3) {
			Log.e("xxxxxxxxxxxxxexxxxxxxxxxx", "Response="
					+ Reseponse(1, 2, 2));
		} else {
			// 中国移动
			if (productid != 0 && checkSIM() == 1) {

				if (buildid == 1) {

					MobclickAgent.onEvent(this.mActivity, "purchase_"
							+ LEASE_PAYCODE6);
					// The result of this order arrives later in IAPListener.onBillingFinish.
					purchase.order(context, LEASE_PAYCODE6, mListener);

				} else if (buildid == 2 || buildid == 4 || buildid == 6) {

					MobclickAgent.onEvent(this.mActivity, "purchase_"
							+ LEASE_PAYCODE4);
					purchase.order(context, LEASE_PAYCODE4, mListener);

				} else if (buildid == 3 || buildid == 5 || buildid == 7) {
					MobclickAgent.onEvent(this.mActivity, "purchase_"
							+ LEASE_PAYCODE5);
					purchase.order(context, LEASE_PAYCODE5, mListener);
				}

				else if (buildid == 8) {
					MobclickAgent.onEvent(this.mActivity, "purchase_"
							+ LEASE_PAYCODE3);
					purchase.order(context, LEASE_PAYCODE3, mListener);
				} else if (buildid == 9) {
					MobclickAgent.onEvent(this.mActivity, "purchase_"
							+ LEASE_PAYCODE1);
					purchase.order(context, LEASE_PAYCODE1, mListener);

				} else if (buildid == 10) {
					MobclickAgent.onEvent(this.mActivity, "purchase_"
							+ LEASE_PAYCODE2);
					purchase.order(context, LEASE_PAYCODE2, mListener);

				} else if (buildid == 11 || buildid == 12) {
					MobclickAgent.onEvent(this.mActivity, "purchase_"
							+ LEASE_PAYCODE7);
					purchase.order(context, LEASE_PAYCODE7, mListener);
				}

				else {
					MobclickAgent.onEvent(this.mActivity, "purchase_"
							+ LEASE_PAYCODE8);
					purchase.order(context, LEASE_PAYCODE8, mListener);
				}

			}
			// 中国联通
			if (productid != 0 && checkSIM() == 2) {
				if (buildid == 1) {

					Code = "006";
				} else if (buildid == 2 || buildid == 4 || buildid == 6) {
					Code = "004";
				} else if (buildid == 3 || buildid == 5 || buildid == 7) {
					Code = "005";
				}

				else if (buildid == 8) {
					Code = "003";
				} else if (buildid == 9) {
					Code = "001";
				} else if (buildid == 10) {
					Code = "002";

				} else if (buildid == 11 || buildid == 12) {
					Code = "007";
				}

				else {
					Code = "000";

				}

				Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "Code=" + Code);
				MobclickAgent.onEvent(this.mActivity, "purchase_" + Code);
				// Utils.pay runs on a new thread that prepares its own Looper. loop() then keeps
				// that thread handling the messages and callbacks sent to it.
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						Utils.getInstances().pay(HelloLua.this, Code,
								new Utils.UnipayPayResultListener() {

									@Override
									public void PayResult(String paycode,
											int flag, String desc) {
										// Flag 9 is success: a SUCCESS event, toast 1001 and ret
										// 1. Flags 15, 2 and 3 give toasts 1002, 1003 and 1004,
										// and any other flag shows nothing. Every flag ends with
										// Reseponse, with ret 2 unless the flag is 9.
										int ret = 2;
										Log.e("xxxxxxxxxxxxxxxxxxxxxxxx",
												"paycode=" + paycode);
										Log.e("xxxxxxxxxxxxxxxxxxxxxxxx",
												"flag=" + flag);

										// 成功
										if (flag == 9) {
											MobclickAgent.onEvent(mActivity,
													"purchase_" + Code
															+ "_SUCCESS");
											Message msg = new Message();
											msg.what = 1001;
											mHandler.sendMessage(msg);
										}
										if (flag == 15) {
											Message msg = new Message();
											msg.what = 1002;
											mHandler.sendMessage(msg);
										} else if (flag == 2) {
											MobclickAgent.onEvent(mActivity,
													"purchase_" + Code
															+ "_FAILED");
											Message msg = new Message();
											msg.what = 1003;
											mHandler.sendMessage(msg);
										}
										// 取消
										else if (flag == 3) {

											MobclickAgent.onEvent(mActivity,
													"purchase_" + Code
															+ "_CANCEL");
											Message msg = new Message();
											msg.what = 1004;
											mHandler.sendMessage(msg);

										}

										if (flag == 9) {
											ret = 1;
										}

										Log.e("xxxxxxxxxxxxxexxxxxxxxxxx",
												"Response="
														+ Reseponse(1, 2, ret));
									}
								});
						Looper.loop();
					}
				}.start();
				Log.e("gggggggggggggggggggggggggggggg", "gggg="
						+ (productid + buildid));
			}
			Log.e("xxxxxxxxxxxxxxxxxxxxxxxx", "ik=" + (productid + buildid));
		}

		return 1;
	}

}
