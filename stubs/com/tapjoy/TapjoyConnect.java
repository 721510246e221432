package com.tapjoy;

import android.content.Context;

/** Stand-in for the Tapjoy SDK: the connect call, sent nowhere. */
public class TapjoyConnect {
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
	}
}
