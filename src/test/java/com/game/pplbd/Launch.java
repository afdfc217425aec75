// The start, not a test: does the phone's part (OpenGL ES 2.0, the SIM operator from -Dsim, default 46000),
// launches HelloLua and, with -Dpay=productid,buildid, pays as the game does; prints the log and the toasts.
package com.game.pplbd;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Gives the device OpenGL ES 2.0 and the SIM operator. */
	static void phone(String sim) {
		Application app = RuntimeEnvironment.getApplication();
		ConfigurationInfo info = new ConfigurationInfo();
		// reqGlEsVersion holds the major version in the high 16 bits and the minor in the low 16,
		// so 0x20000 is 2.0.
		info.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		// This operator is what checkSIM reports on, even when set after launch.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
	}

	/** Runs the main looper until done holds, for up to five seconds: payments may answer on another thread. */
	static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 50 ms give the five seconds. A timeout returns false rather than throwing.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The check comes after idle so that work another thread posted has run; the sleep
			// gives that thread time.
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void launch() throws Exception {
		// Sends all Log output to the console, so the stubs' log lines show.
		ShadowLog.stream = System.out;
		phone(System.getProperty("sim", "46000"));
		HelloLua game = Robolectric.buildActivity(HelloLua.class).create().start().resume().get();
		// Starting from 0, this waits for the run's first toast, the init result.
		printToast(0);
		String pay = System.getProperty("pay");
		if (pay != null) {
			// For example, -Dpay=1,9 gives product 1 and buildid 9; spaces around each part are
			// trimmed.
			String[] ids = pay.split(",");
			// Counted before pay, so only a toast shown by the payment is printed.
			int seen = ShadowToast.shownToastCount();
			game.pay(Integer.parseInt(ids[0].trim()), Integer.parseInt(ids[1].trim()));
			printToast(seen);
		}
	}

	private static void printToast(int seen) throws InterruptedException {
		// Prints only the latest toast, and nothing if no new one appears before the timeout.
		if (idleUntil(() -> ShadowToast.shownToastCount() > seen)) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
