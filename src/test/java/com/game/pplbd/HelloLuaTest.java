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
		static final List<Integer> told = new CopyOnWriteArrayList<Integer>();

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

	private void launch(String sim) {
		Launch.phone(sim);
		controller = Robolectric.buildActivity(HelloLua.class).setup();
		game = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logged(String tag, String prefix) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				found.add(item.msg.substring(prefix.length()));
			}
		}
		return found;
	}

	private LuaGLSurfaceView gameView() {
		ViewGroup content = game.findViewById(android.R.id.content);
		return (LuaGLSurfaceView) ((FrameLayout) content.getChildAt(0)).getChildAt(1);
	}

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
		assertEquals(2, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
		assertTrue(ReflectionHelpers.getField(view, "mRenderer") instanceof Cocos2dxRenderer);
		assertSame(frame.getChildAt(0), ReflectionHelpers.getField(view, "textField"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		assertEquals("初始化结果：初始化完成", ShadowToast.getTextOfLatestToast());
		assertSame(game, HelloLua.getInstance());
	}

	@Test
	public void launchWithoutGles2Finishes() {
		game = Robolectric.buildActivity(HelloLua.class).create().get();
		assertTrue(game.isFinishing());
		assertEquals(0, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
	}
}
