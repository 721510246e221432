/*
 * Drives the game activity under Robolectric with the billing bind action declared unbindable, and
 * checks its behaviour through the messages logged under tag "xiyou", which the tests read as
 * calls into native code. launch follows the launcher path: while SdkHelper still needs init, it
 * follows the first activity to the loader, advances the clock 2 s, and rebuilds the game from the
 * intent the loader started. Later launches in a test skip the loader, so indexes into nativeCalls
 * count one entry per game start.
 */
package com.melverio.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melverio.game.qujinghd.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import sdk.platform.SdkHelper;
import sdk.platform.android.billing.PurchaseOnlineManager;

/**
 * The game's jobs, with no store to bind: billing is not supported here. The SDK stays initialised
 * once launched, so the launch test, sorted first, sees the loader.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XiyouTest {

	/** Starts Xiyou as the launcher does; the first start goes through the loader. */
	public static ActivityController<Xiyou> launch() {
		// setup runs create, start and resume; on a first start this activity is expected to have
		// started the loader already.
		ActivityController<Xiyou> game = Robolectric.buildActivity(Xiyou.class).setup();
		if (SdkHelper.needInit()) {
			Intent toLoader = shadowOf(game.get()).getNextStartedActivity();
			XiyouLoader loader = Robolectric.buildActivity(XiyouLoader.class, toLoader).setup().get();
			// Two seconds of main-looper time is what the loader waits before it starts the game,
			// as the launch test checks at 1 s and 2 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			game = Robolectric.buildActivity(Xiyou.class, shadowOf(loader).getNextStartedActivity()).setup();
		}
		// Runs anything posted during startup, so callers see its effects.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	public static List<String> nativeCalls() {
		List<String> calls = new ArrayList<String>();
		// Only messages under tag "xiyou" count, in logging order, which the index-based asserts
		// below rely on.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xiyou")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Before
	public void noStore() {
		// bindService for this action then returns false, so these tests run with no billing
		// service.
		shadowOf(RuntimeEnvironment.getApplication())
				.declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
	}

	@Test
	public void aLaunchGoesThroughTheLoaderAndSendsTheDeviceId() {
		Context app = RuntimeEnvironment.getApplication();
		// A device id is expected to reach native code as "imei-" followed by the id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Xiyou first = Robolectric.buildActivity(Xiyou.class).setup().get();
		// A first start is expected to hand off to the loader and finish instead of showing the
		// game.
		assertTrue(first.isFinishing());
		Intent toLoader = shadowOf(first).getNextStartedActivity();
		assertEquals(XiyouLoader.class.getName(), toLoader.getComponent().getClassName());
		XiyouLoader loader = Robolectric.buildActivity(XiyouLoader.class, toLoader).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// At 1 s the loader has started nothing; at 2 s it has finished and started the game.
		assertNull(shadowOf(loader).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(loader.isFinishing());
		Xiyou game = Robolectric.buildActivity(Xiyou.class, shadowOf(loader).getNextStartedActivity()).setup().get();
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Only one call is logged for the whole hand-off, by the game that opened last.
		assertEquals(List.of("nativeSetUUID(imei-356938035643809)"), nativeCalls());

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// With no device id, the Android id is expected instead, prefixed "aid-".
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		launch();
		// Index 1, since the first game start logged index 0 and this launch skips the loader.
		assertEquals("nativeSetUUID(aid-9774d56d682e549c)", nativeCalls().get(1));
	}

	@Test
	public void focusReachesNativeCodeAndIsRepeatedOnResume() {
		ActivityController<Xiyou> game = launch().windowFocusChanged(true);
		game.pause().resume();
		// Index 0 is the id call from launch; resuming logs the focus call again without a new
		// focus event.
		assertEquals(List.of("nativeOnWindowFocusChanged(true)", "nativeOnWindowFocusChanged(true)"),
				nativeCalls().subList(1, 3));
	}

	@Test
	public void introVideoPlaysOverTheGameUntilTouched() {
		Xiyou game = launch().get();
		// The video is expected over the GL view, the first child of the same parent, which goes
		// invisible while back presses are consumed.
		Xiyou.startIntroVideo();
		View video = game.findViewById(R.id.videoViewRelative);
		View glView = ((ViewGroup) video.getParent()).getChildAt(0);
		assertEquals(View.INVISIBLE, glView.getVisibility());
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, null));

		// One touch-down ends the video: the view is removed, the GL view is shown again and
		// native code is told.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, glView.getVisibility());
		assertNull(game.findViewById(R.id.videoViewRelative));
		assertTrue(nativeCalls().contains("nativeOnVideoEnded()"));
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, null));
	}

	@Test
	public void facebookShareEndsInNativeCode() {
		launch();
		Xiyou.sendAppLinkToFacebook("title", "description", "https://example.com", "icon.png");
		// The share is expected to finish through posted work, so the looper runs before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nativeCalls().contains("nativeHandleShareFBSuccess()"));
	}

	@Test
	public void isApkInstalledAsksThePackageManager() {
		launch();
		// Under Robolectric the game's own package counts as installed, and an unknown one does
		// not.
		assertTrue(Xiyou.isApkInstalled("com.melverio.game.qujinghd"));
		assertFalse(Xiyou.isApkInstalled("com.example.absent"));
	}

	@Test
	public void ratePromptOnItsLaunchOpensTheStorePage() {
		launch();
		launch();
		// Launches 1 and 2 show no prompt; launch 3 is a multiple of RateUtil's 3 and does.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Xiyou game = launch().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button marks the game rated and starts a view intent for the store page.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.melverio.game.qujinghd",
				shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void purchaseWithoutBillingShowsTheHelpDialog() {
		// The help link's hl and gl are expected to follow the default locale, France here, giving
		// "fr".
		Locale.setDefault(Locale.FRANCE);
		Xiyou game = launch().get();
		// With no billing, buying is expected to show a help dialog whose negative button opens
		// the support page.
		PurchaseOnlineManager.getInstance().purchaseItem("gold_small");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://support.google.com/googleplay/?hl=fr&gl=fr",
				shadowOf(game).getNextStartedActivity().getDataString());
	}
}
