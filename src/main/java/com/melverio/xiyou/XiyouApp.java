package com.melverio.xiyou;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class XiyouApp extends Application {

	private Tracker _tracker;

	/** Makes the analytics tracker on first use and keeps it. */
	public synchronized Tracker getTracker() {
		if (_tracker == null) {
			_tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
		}
		return _tracker;
	}
}
