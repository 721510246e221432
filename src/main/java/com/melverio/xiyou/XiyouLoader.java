/*
 * Splash activity that waits two seconds, then initialises the platform SDK and hands it an intent
 * that leads back to Xiyou.
 */
package com.melverio.xiyou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import sdk.platform.JsonParamUtil;
import sdk.platform.SdkClientImpl;
import sdk.platform.SdkHelper;

public class XiyouLoader extends XiyouBaseLoader {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Handler handler = new Handler();
		// The delay runs on the main-thread Handler, so initSDK executes on the UI thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initSDK();
			}

		}, 2000);
	}

	private void initSDK() {
		SdkHelper.init(this, new SdkClientImpl());
		String param = JsonParamUtil.create();
		Intent intent = new Intent(this, Xiyou.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing Xiyou instance on the task stack instead of
		// creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		SdkHelper.initSdk(param, intent);
	}

}
