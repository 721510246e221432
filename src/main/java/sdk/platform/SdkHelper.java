package sdk.platform;

import android.app.Activity;
import android.content.Intent;

/** Keeps the SDK's state and the activities it works with; calls into native code. */
public class SdkHelper {

	private static boolean _initialised = false;
	private static Activity _activity;
	private static SdkClientImpl _client;

	public static boolean needInit() {
		return !_initialised;
	}

	public static void init(Activity activity, SdkClientImpl client) {
		_activity = activity;
		_client = client;
	}

	/** Marks the SDK initialised, then starts intent from the kept activity and finishes that one. */
	public static void initSdk(String param, Intent intent) {
		_initialised = true;
		_activity.startActivity(intent);
		_activity.finish();
	}

	public static void changeActivity(Activity activity) {
		_activity = activity;
	}

	public static native void nativeOnBuyResult(int code, String json);
}
