package com.game.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for the Facebook sign-in and share helper: no network; it answers the game's handler
 * with the result codes it switches on (100 logged in, 200 user info, 300 friends, 400 shared).
 */
public class FacebookHelper {
	private static final FacebookHelper instance = new FacebookHelper();
	private Handler handler;
	private boolean loggedIn;

	public static FacebookHelper getInstance() {
		return instance;
	}

	public void init(Handler handler, Activity activity) {
		this.handler = handler;
	}

	public void postShareDialogWithLogin(String name, String caption, String description, String url,
			String imgPath) {
		if (!loggedIn) {
			loggedIn = true;
			handler.sendEmptyMessage(100);
		}
		handler.sendEmptyMessage(400);
	}

	public void requestUserInfo() {
		handler.sendEmptyMessage(200);
	}

	public void requestFriendInfo() {
		handler.sendEmptyMessage(300);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
