package com.melverio.xiyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as a device would, with Robolectric as its host: the store's billing stand-in
 * serves bindService, the launcher starts Xiyou, the loader's 2 s pass, and the game's log is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class XiyouStart {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "StoreBillingService"), new StoreBillingService(app));
		XiyouTest.launch().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
