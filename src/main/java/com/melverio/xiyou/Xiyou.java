/*
 * Main game activity that hosts the native engine through JNI and ties activity lifecycle events
 * to billing, ad, analytics and Facebook helpers. If SdkHelper still needs setup, onCreate hands
 * off to XiyouLoader and finishes. Otherwise it stores itself in a static field that the static
 * entry points use to post work to the UI thread or the GL thread. Billing callbacks post purchase
 * results to the GL thread, Facebook results arrive as Handler messages, and loaded prices are
 * cached in a map. The intro video lies over the GL view until it completes, is touched or fails,
 * and then the GL view is shown again.
 */
package com.melverio.xiyou;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.chartboost.sdk.Chartboost;
import com.melverio.framework.RateUtil;
import com.melverio.game.qujinghd.R;
import com.game.facebook.FacebookHelper;
import com.game.featured.FeaturedHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tapjoy.TapjoyConnect;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import sdk.platform.JsonParamUtil;
import sdk.platform.SdkClientImpl;
import sdk.platform.SdkHelper;
import sdk.platform.android.billing.Purchase;
import sdk.platform.android.billing.PurchaseOnlineCallback;
import sdk.platform.android.billing.PurchaseOnlineManager;

public class Xiyou extends XiyouBaseActivity implements PurchaseOnlineCallback {

	/**
	 * Set only in the normal branch of onCreate; every static method dereferences it, so they must
	 * not run before such an onCreate has happened.
	 */
	private static Xiyou xiyou = null;

	/**
	 * Passed to the billing manager's init as its request code, so the purchase flow's result can
	 * be recognised when it returns through onActivityResult.
	 */
	private static final int RC_REQUEST = 10002;

	private Chartboost _chartBoost;// 模版广告

	/**
	 * Last focus state seen in onWindowFocusChanged, replayed to native code in onResume.
	 */
	boolean _hasFocus = false;
	/**
	 * True from the moment startVideo attaches the video view until stopVideoImpl removes it; it
	 * guards the teardown and the back key.
	 */
	private boolean mIsInVideoPlaying = false;

	private View videoView = null;

	/**
	 * Maps product id to price string; onProductItemPriceLoaded replaces the whole map rather than
	 * merging, so only the latest loaded ids can be found.
	 */
	HashMap<String, String> _idPriceMap = new HashMap<String, String>();

	static {
		// Runs once when the class is initialised, before any native method below can be called.
		System.loadLibrary("xiyou");
	}

	public static void sendAppLinkToFacebook(final String title,
			final String description, final String url, final String imgPath) {
		Log.e("sendAppLinkToFacebook", title + " : " + description + " : "
				+ url + " : " + imgPath);
		// Posts to the UI thread because the share dialog is UI work; title is passed as both the
		// first and second argument.
		xiyou.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				FacebookHelper.getInstance().postShareDialogWithLogin(title,
						title, description, url, imgPath);
			}

		});
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// When the SDK is not ready, the loader takes over and later brings the user back here;
		// createChartBoost still runs after either branch, so _chartBoost exists for onStart,
		// onStop and onDestroy even when this instance finishes at once.
		if (SdkHelper.needInit()) {
			Intent intent = new Intent(this, XiyouLoader.class);
			startActivity(intent);
			finish();
		} else {
			// Published before the helpers below are set up, so static callbacks arriving from
			// them can find the instance.
			xiyou = this;
			SdkHelper.changeActivity(this);

			// Keeps the display awake while the game runs.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Makes the hardware volume keys adjust the music stream used by the game.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// Get unique ID for uuid
			initUUID();

			RateUtil.init(this);

			// This activity serves both as the host and as the PurchaseOnlineCallback; RC_REQUEST
			// ties the later activity result back to billing.
			PurchaseOnlineManager.getInstance().init(null, RC_REQUEST, this, this,
					R.string.help_url, R.string.billing_not_supported_title,
					R.string.billing_not_supported_message,
					R.string.learn_more
					);
			PurchaseOnlineManager.getInstance().initPurchase();

			// tapjoy service
			TapjoyConnect.requestTapjoyConnect(this,
					"YOUR_TAPJOY_APP_ID",
					"YOUR_TAPJOY_SECRET_KEY");

			// Built on the UI thread, so the no-argument Handler delivers Facebook result messages
			// on the UI thread's looper.
			XiyouFacebookJNIHelperHandler xiyouJNIHandler = new XiyouFacebookJNIHelperHandler();
			FacebookHelper.getInstance().init(xiyouJNIHandler, this);
			FacebookHelper.getInstance().onCreate(savedInstanceState);
		}

		// 模版广告
		createChartBoost();

		((XiyouApp) getApplication()).getTracker();
	}

	public static void handleShareFBSuccess() {
		// Hops to the GL thread so that the native callback runs on the renderer thread.
		xiyou.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				xiyou.nativeHandleShareFBSuccess();
			}

		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The engine gets every focus change; the stored value lets onResume send it again.
		nativeOnWindowFocusChanged(hasFocus);
		_hasFocus = hasFocus;

	}

	@Override
	public void onResume() {
		// Called before super so that a video interrupted by leaving the app is torn down on
		// return, without calling nativeOnVideoEnded.
		stopVideoImpl();
		super.onResume();
		// Resends focus to native code after a resume, because no new focus event may arrive if
		// the window kept its focus.
		if (_hasFocus) {
			nativeOnWindowFocusChanged(true);
		}

		// feature 广告条
		FeaturedHelper.getInstance().retrieveFeaturedInfo(this,
				com.game.featured.R.drawable.self);

		TalkingDataGA.onResume(this);
		FacebookHelper.getInstance().onResume();
	}

	private void createChartBoost() {
		_chartBoost = Chartboost.sharedChartboost();
		String appId = "YOUR_CHARTBOOST_APP_ID";
		String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		_chartBoost.onCreate(this, appId, appSignature, null);
	}

	@Override
	protected void onPause() {
		super.onPause();

		TalkingDataGA.onPause(this);
		FacebookHelper.getInstance().onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		_chartBoost.onStart(this);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		_chartBoost.onStop(this);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		FacebookHelper.getInstance().onStop();
	}

	/**
	 * Picks an id in order of preference: "imei-" plus the device id, then "aid-" plus ANDROID_ID,
	 * and otherwise the literal "[android-default]"; for example, device id 123 gives "imei-123".
	 */
	private void initUUID() {
		// Get unique ID
		String uuid = "[android-default]";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any Throwable here is swallowed, so an unavailable telephony service or a denied
			// call just falls through to ANDROID_ID.
			String deviceId = telephonyManager.getDeviceId();
			if (deviceId != null && deviceId.length() > 0) {
				uuid = "imei-" + deviceId;
			}
		} catch (Throwable e) {
		}

		// The sentinel string shows that no device id was found.
		if (uuid.equals("[android-default]")) {
			String aid = Settings.System.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (aid != null && aid.length() > 0) {
				uuid = "aid-" + aid;
			}
		}
		nativeSetUUID(uuid);
	}

	private void startVideo() {
		// Inflated without a parent and attached by hand to the container that holds the GL
		// surface.
		videoView = LayoutInflater.from(this).inflate(R.layout.opening_video,
				null);
		if (videoView != null) {
			// Assumes the GL surface view's parent is a FrameLayout; the video view is stacked
			// over it there.
			FrameLayout view = (FrameLayout) mGLSurfaceView.getParent();
			view.addView(videoView);
			mGLSurfaceView.setVisibility(View.INVISIBLE);
			mIsInVideoPlaying = true;
			VideoView theVideoView = findViewById(R.id.videoViewRelative);
			theVideoView.setVideoURI(Uri.parse("android.resource://"
					+ getPackageName() + "/raw/opening_video"));
			theVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Completion, touch and error all end in stopVideo, so each of them
							// skips the rest of the intro in the same way.
							stopVideo();
						}
					});
			theVideoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// skip
					stopVideo();

					// Returning false leaves the touch unconsumed.
					return false;
				}
			});
			theVideoView
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							stopVideo();
							return false;
						}
					});
			theVideoView.start();
		}
	}

	/**
	 * Calls nativeOnVideoEnded on every call, even if stopVideoImpl found nothing playing, so
	 * touching again after completion notifies native code twice.
	 */
	private void stopVideo() {
		stopVideoImpl();
		nativeOnVideoEnded();
	}

	private void stopVideoImpl() {
		// The flag makes teardown happen only once, even when several listeners fire.
		if (mIsInVideoPlaying) {
			VideoView theVideoView = findViewById(R.id.videoViewRelative);
			theVideoView.stopPlayback();

			mIsInVideoPlaying = false;
			mGLSurfaceView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.INVISIBLE);
			FrameLayout view = (FrameLayout) videoView.getParent();
			view.removeView(videoView);

			// Gives input focus back to the game surface once the overlay is gone.
			mGLSurfaceView.requestFocus();
		}
	}

	/**
	 * Static entry point; the view work has to run on the UI thread.
	 */
	public static void startIntroVideo() {
		xiyou.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				xiyou.startVideo();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back only while the intro plays; every other key returns false without calling
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsInVideoPlaying) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// extremely important!!!
		PurchaseOnlineManager.getInstance().dispose();// Destroy Helper

		super.onDestroy();
		// Ad and Facebook helpers are released after the billing manager has been disposed.
		_chartBoost.onDestroy(this);
		FacebookHelper.getInstance().onDestroy();
	}

	@Override
	public void buyItemFinished(String originalJson, String signature) {
		System.out.println("buyItemFinished");
		// Packs the store's raw JSON and signature with a SUCCESS code into one JSON string for
		// native code.
		final String param = JsonParamUtil.create("code", "SUCCESS",
				"originalJson", originalJson, "signature", signature);
		// The native billing callback is invoked on the GL thread.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				SdkHelper.nativeOnBuyResult(11001, param);
			}
		});
	}

	@Override
	public void queryInventoryStarted() {
		System.out.println("queryInventoryStarted");
	}

	@Override
	public void queryInventoryFinished(boolean result) {
		System.out.println("queryInventoryFinished: " + result);
	}

	// 商店购买了东西
	@Override
	public void logPurchase(String itemId, String orderId) {
		System.out.println("logPurchase: " + itemId + ", " + orderId);
	}

	// 发送交易数据
	@Override
	public void sendPurchaseTracker(Purchase p) {
		System.out.println("sendPurchaseTracker: " + p.getOrderId());

		// The transaction hit and the item hit both use the order id, which lets analytics link
		// them; price is an int from SdkClientImpl._priceMap.
		String skuID = p.getSku();
		int price = 0;
		// A SKU missing from the price map is reported with revenue 0.
		if (SdkClientImpl._priceMap.containsKey(skuID)) {
			price = SdkClientImpl._priceMap.get(skuID);
		}

		// Build and send the Transaction.
		sendDataToTracker(new HitBuilders.TransactionBuilder()
				.setTransactionId(p.getOrderId())
				.setAffiliation("In-app Store")
				.setRevenue(price) // Pass in the transaction revenue.
				.setTax(0.0).setShipping(0.0).setCurrencyCode("USD")
				// Must be set to valid currency code.
				.build());

		// Build the item.
		sendDataToTracker(new HitBuilders.ItemBuilder()
				.setTransactionId(p.getOrderId()).setName(p.getSku())
				.setSku(p.getSku())
				// The product SKU
				.setCategory("Game expansions")
				// Set the product category
				.setPrice(price) // Set the item's price.
				.setQuantity(1L).setCurrencyCode("USD")
				// Must be set to valid currency code.
				.build());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook helper sees every activity result first, whatever the request code.
		FacebookHelper.getInstance().onActivityResult(requestCode, resultCode,
				data);

		// Pass on the activity result to the onlineHelper for handling
		if (!PurchaseOnlineManager.getInstance().handleActivityResult(
				requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives Facebook result codes in msg.what and either chains the next request or hands
	 * control to the GL thread.
	 */
	static class XiyouFacebookJNIHelperHandler extends Handler {
		private XiyouFacebookJNIHelperHandler() {

		}

		// msg.what holds the result codes sent by FacebookHelper
		@Override
		public void handleMessage(Message msg) {
			System.out.println("handle msg: " + msg.toString());
			switch (msg.what) {
			// Code 100 chains to a user info request, and code 200 chains to a friend info
			// request.
			case 100:
				FacebookHelper.getInstance().requestUserInfo();
				break;
			case 101:
				xiyou.runOnGLThread(new Runnable() {

					@Override
					public void run() {
					}

				});
				break;
			case 102:
				xiyou.runOnGLThread(new Runnable() {

					@Override
					public void run() {
					}

				});

				break;
			case 200:
				FacebookHelper.getInstance().requestFriendInfo();
				break;
			case 201:
				xiyou.runOnGLThread(new Runnable() {

					@Override
					public void run() {
					}

				});
				break;
			case 300:
				xiyou.runOnGLThread(new Runnable() {

					@Override
					public void run() {
					}
				});
				break;
			case 301:
				xiyou.runOnGLThread(new Runnable() {

					@Override
					public void run() {
					}

				});
				break;
			// Code 400 posts to the GL thread, and handleShareFBSuccess posts again from there
			// before calling native code.
			case 400:
				xiyou.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						Xiyou.handleShareFBSuccess();
					}

				});
				break;
			case 401:
				xiyou.runOnGLThread(new Runnable() {

					@Override
					public void run() {
					}

				});
				break;
			case 402:
				xiyou.runOnGLThread(new Runnable() {

					@Override
					public void run() {
					}

				});
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHelper.getInstance().onSaveInstanceState(outState);
	}

	/**
	 * json[ "product id 1" ,"product id 2" ……]
	 * 
	 * @param jsonIDs
	 */
	public static void queryItemPrices(String jsonIDs) {
		// Parses a JSON array of ids, drops null or empty entries, and queries prices only if any
		// remain; for example, ["a","","b"] queries [a, b].
		try {
			JSONArray json = new JSONArray(jsonIDs);
			ArrayList<String> ids = new ArrayList<String>();
			for (int i = 0; i < json.length(); i++) {
				String id = json.getString(i);
				if (id != null && !id.isEmpty()) {
					ids.add(id);
				}
			}
			// An empty or all-blank list never reaches the billing manager.
			if (ids.size() > 0) {

				PurchaseOnlineManager.getInstance().queryItemPrices(ids);
			}

		} catch (Throwable t) {
			// Malformed JSON is only printed, and no prices are requested.
			t.printStackTrace();
		}
	}

	public static String getPriceById(String id) {

		// Returns an empty string for ids that are not in the latest loaded price map.
		if (xiyou._idPriceMap.containsKey(id)) {
			return xiyou._idPriceMap.get(id);
		}

		return "";

	}

	@Override
	public void onProductItemPriceLoaded(HashMap<String, String> infos) {
		// The billing manager's map object is stored as it is.
		_idPriceMap = infos;
	}

	public static boolean isApkInstalled(String pkgName) {

		PackageManager pm = xiyou.getPackageManager();

		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which is turned into false.
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return true;

	}

	/**
	 * 发送统计数据
	 */
	private void sendDataToTracker(Map<String, String> data) {
		// Every hit goes through the application's shared Tracker.
		Tracker tracker = ((XiyouApp) getApplication()).getTracker();
		tracker.send(data);
	}

	/**
	 * Implemented in the xiyou native library loaded by the static block.
	 */
	native void nativeOnWindowFocusChanged(boolean hasFocus);

	native void nativeSetUUID(String uuid);

	native void nativeHandleShareFBSuccess();

	native void nativeOnVideoEnded();

}
