package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's activity: its content is a FrameLayout holding a plain view
 * in place of the GL surface (nothing renders), and the main looper stands in for the GL thread.
 */
public class Cocos2dxActivity extends Activity {
	protected View mGLSurfaceView;
	private Handler glThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glThread = new Handler(getMainLooper());
		FrameLayout frame = new FrameLayout(this);
		mGLSurfaceView = new View(this);
		mGLSurfaceView.setFocusable(true);
		frame.addView(mGLSurfaceView);
		setContentView(frame);
	}

	public void runOnGLThread(Runnable runnable) {
		glThread.post(runnable);
	}
}
