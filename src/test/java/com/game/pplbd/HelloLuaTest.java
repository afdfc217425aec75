/*
 * Runs HelloLua under Robolectric with its native Reseponse replaced by a recorder, then checks
 * launch, SIM operator mapping, both billing paths, toasts, keys, lifecycle and activity results.
 * Each test sets the device through Launch.phone first, then builds the activity and idles the
 * main looper so that posted work, such as the init toast, has run. Results are read back from
 * ShadowLog by tag and prefix, from captured System.out, from ShadowToast, and from the ids in
 * ShadowHelloLua.told. setUp clears told because the list is static and shared by every test.
 */
package com.game.pplbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelloLuaTest.ShadowHelloLua.class)
public class HelloLuaTest {

	/** Records what the game (the native Reseponse) is told. */
	@Implements(HelloLua.class)
	public static class ShadowHelloLua extends ShadowActivity {
		/**
		 * Static so that it outlives each activity. It is a CopyOnWriteArrayList because payment
		 * answers may be recorded on a thread other than the test's while the test reads it.
		 */
		static final List<Integer> told = new CopyOnWriteArrayList<Integer>();

		/**
		 * Keeps only the id argument, ignores s and x, and always hands 0 back to the caller.
		 */
		@Implementation
		public int Reseponse(int s, int x, int id) {
			told.add(id);
			return 0;
		}
	}

	private ActivityController<HelloLua> controller;
	private HelloLua game;

	@Before
	public void setUp() {
		ShadowHelloLua.told.clear();
	}

	/**
	 * Launch.phone must run before buildActivity: without its GLES 2.0 setting the activity
	 * finishes during create, as launchWithoutGles2Finishes shows.
	 */
	private void launch(String sim) {
		Launch.phone(sim);
		controller = Robolectric.buildActivity(HelloLua.class).setup();
		game = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns, in log order, the messages of one tag that begin with prefix, with the prefix cut
	 * off. For example, tag Purchase with prefix "order " turns "order YOUR_PAYCODE_6" into
	 * "YOUR_PAYCODE_6". An empty prefix keeps every message whole.
	 */
	private static List<String> logged(String tag, String prefix) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				found.add(item.msg.substring(prefix.length()));
			}
		}
		return found;
	}

	/**
	 * Relies on the activity's layout: the content's first child is a FrameLayout whose child 0 is
	 * the edit text and whose child 1 is the game view. Any other order makes a cast fail.
	 */
	private LuaGLSurfaceView gameView() {
		ViewGroup content = game.findViewById(android.R.id.content);
		return (LuaGLSurfaceView) ((FrameLayout) content.getChildAt(0)).getChildAt(1);
	}

	/**
	 * Swaps System.out for a buffer while job runs and restores it in finally, even if job throws.
	 * Trimming drops println's trailing newline, so callers can compare with equals.
	 */
	private static String printedBy(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString().trim();
	}

	@Test
	public void launchShowsGameViewAndInitResult() {
		launch("46000");
		LuaGLSurfaceView view = gameView();
		FrameLayout frame = (FrameLayout) view.getParent();
		assertTrue(frame.getChildAt(0) instanceof Cocos2dxEditText);
		// GLSurfaceView has no getters for its client version or renderer, so its private fields
		// are read by reflection.
		assertEquals(2, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
		assertTrue(ReflectionHelpers.getField(view, "mRenderer") instanceof Cocos2dxRenderer);
		assertSame(frame.getChildAt(0), ReflectionHelpers.getField(view, "textField"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		// The stub's init answers INIT_OK, whose reason is 初始化完成, so the toast reads 初始化结果：
		// followed by that reason.
		assertEquals("初始化结果：初始化完成", ShadowToast.getTextOfLatestToast());
		assertSame(game, HelloLua.getInstance());
	}

	@Test
	public void launchWithoutGles2Finishes() {
		// Launch.phone is never called, so no GLES 2.0 is configured. Only create() runs.
		game = Robolectric.buildActivity(HelloLua.class).create().get();
		assertTrue(game.isFinishing());
		assertEquals(0, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void checkSimTellsOperators() {
		launch("46000");
		// Launch.phone changes the SIM under the already running activity, so each checkSIM call
		// must read the current operator. An empty operator falls to 3, like 46003.
		String[] operators = { "46000", "46002", "46007", "46001", "46003", "" };
		int[] status = { 1, 1, 1, 2, 3, 3 };
		for (int i = 0; i < operators.length; i++) {
			Launch.phone(operators[i]);
			assertEquals(operators[i], status[i], game.checkSIM());
		}
	}

	@Test
	public void chinaMobileOrdersPaycodeOfBuildid() {
		launch("46000");
		// Results are read as soon as pay returns, with no idling, which relies on the stub's
		// order answering before it returns.
		String printed = printedBy(() -> {
			for (int buildid = 1; buildid <= 13; buildid++) {
				game.pay(1, buildid);
			}
		});
		// paycode[i] belongs to buildid i+1: buildid 1 orders YOUR_PAYCODE_6, and buildids 11 and
		// 12 both order code 7.
		int[] paycode = { 6, 4, 5, 4, 5, 4, 5, 3, 1, 2, 7, 7, 8 };
		List<String> orders = logged("Purchase", "order ");
		// The prefix keeps the event name's tail: the event purchase_YOUR_PAYCODE_6 is left as
		// _PAYCODE_6.
		List<String> events = logged("MobclickAgent", "onEvent purchase_YOUR");
		assertEquals(13, orders.size());
		for (int i = 0; i < 13; i++) {
			assertEquals("YOUR_PAYCODE_" + paycode[i], orders.get(i));
			assertEquals("_PAYCODE_" + paycode[i], events.get(i));
			// Each unpaid answer tells the game id 2.
			assertEquals(2, (int) ShadowHelloLua.told.get(i));
		}
		assertTrue(printed.contains("订购结果：未支付，无计费服务"));
	}

	@Test
	public void chinaMobilePaidAnswerTellsGameWithDetails() {
		launch("46000");
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("OrderId", "o-1");
		answer.put("Paycode", "YOUR_PAYCODE_1");
		answer.put("LeftDay", "30");
		// Code 102 with an OrderId counts as paid: the game is told 1, and the printed line joins
		// LeftDay, OrderId and Paycode.
		assertEquals("订购结果：订购成功,剩余时间 ： 30,OrderID ： o-1,Paycode:YOUR_PAYCODE_1",
				printedBy(() -> new IAPListener(game, game.iapHandler).onBillingFinish(102, answer)));
		assertEquals(1, (int) ShadowHelloLua.told.get(0));
	}

	@Test
	public void chinaUnicomPaysCodeOfBuildidOnItsOwnThread() throws Exception {
		launch("46001");
		// Unicom codes are three-digit strings. Buildid 13 gives 000 here, where China Mobile
		// orders code 8.
		String[] code = { "006", "004", "005", "004", "005", "004", "005", "003", "001", "002", "007", "007", "000" };
		for (int buildid = 1; buildid <= 13; buildid++) {
			// A final copy for the lambda, equal to the number of Reseponse calls expected once
			// this buildid has answered.
			final int answers = buildid;
			// With the toasts reset, a count of exactly 1 means the toast came from this payment.
			ShadowToast.reset();
			game.pay(1, buildid);
			// The answer may come from another thread and its toast is posted to the main looper,
			// so the test polls instead of idling once.
			assertTrue(Launch.idleUntil(() -> ShadowHelloLua.told.size() == answers && ShadowToast.shownToastCount() == 1));
			assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
			assertEquals(code[buildid - 1], logged("Unipay", "pay ").get(buildid - 1));
			List<String> events = logged("MobclickAgent", "onEvent purchase_");
			// Each payment logs two events, purchase_<code> and then purchase_<code>_FAILED. For
			// buildid 1 these are purchase_006 and purchase_006_FAILED.
			assertEquals(List.of(code[buildid - 1], code[buildid - 1] + "_FAILED"), events.subList(events.size() - 2, events.size()));
		}
		// The stub only ever fails, so no Unicom answer tells 1.
		assertFalse(ShadowHelloLua.told.contains(1));
	}

	@Test
	public void unsupportedSimOrProductZeroOrdersNothing() {
		launch("46003");
		game.pay(1, 9);
		Launch.phone("46000");
		game.pay(0, 9);
		Launch.phone("46001");
		game.pay(0, 9);
		// Only the pay under 46003 reaches the game, with id 2. Product 0 orders nothing and tells
		// nothing on either operator.
		assertEquals(List.of(2), ShadowHelloLua.told);
		assertTrue(logged("Purchase", "order ").isEmpty());
		assertTrue(logged("Unipay", "pay ").isEmpty());
	}

	@Test
	public void buttonClickShowsPaymentToasts() {
		launch("46000");
		String[] text = { "系统错误", "支付成功", "支付失败", "支付取消", "支付取消" };
		// buttonClick is static and its toast is posted, so each id needs an idle before reading.
		// Ids 1003 and 1004 both give 支付取消.
		for (int id = 1000; id <= 1004; id++) {
			HelloLua.buttonClick(id);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(text[id - 1000], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void keysSetVolumeAndBackAsksToQuit() {
		launch("46000");
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		// Each volume key press moves STREAM_MUSIC by one step: 5 up to 6, then two downs to 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示！", shadowOf(dialog).getTitle().toString());
		assertEquals("是否退出游戏", shadowOf(dialog).getMessage().toString());
		// The negative button only dismisses the dialog and leaves the activity running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void pauseAndResumeReachViewAndAnalytics() {
		launch("46000");
		LuaGLSurfaceView view = gameView();
		// After the pause, focus moves to the edit text. On resume the view's onResume takes it
		// back.
		controller.pause();
		((FrameLayout) view.getParent()).getChildAt(0).requestFocus();
		assertFalse(view.hasFocus());
		controller.resume();
		assertTrue(view.hasFocus());
		// Resume comes from setup, then the pause and the resume. onEvent lines would also match
		// this prefix, so this relies on no event being reported here.
		assertEquals(List.of("Resume", "Pause", "Resume"), logged("MobclickAgent", "on"));
	}

	@Test
	public void activityResultLogsPurchase() {
		launch("46000");
		game.onActivityResult(0, 0, null);
		game.onActivityResult(0, 1, null);
		// The empty prefix keeps every message of the tag. Result code 0 logs successful buy and
		// code 1 logs fail buy.
		List<String> lines = logged("xxxxxxxxxxxxxxxxxxxxxxxx", "");
		assertEquals(List.of("successful buy", "fail buy"), lines.subList(lines.size() - 2, lines.size()));
	}
}
