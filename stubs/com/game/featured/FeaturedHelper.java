package com.game.featured;

import android.content.Context;

/** Stand-in for the cross-promotion banner SDK: retrieves and shows nothing. */
public class FeaturedHelper {
	private static final FeaturedHelper instance = new FeaturedHelper();

	public static FeaturedHelper getInstance() {
		return instance;
	}

	public void retrieveFeaturedInfo(Context context, int iconId) {
	}
}
