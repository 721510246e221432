package com.tendcloud.tenddata;

import android.app.Activity;

/** Stand-in for the TalkingData game analytics SDK: lifecycle calls, sent nowhere. */
public class TalkingDataGA {
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
