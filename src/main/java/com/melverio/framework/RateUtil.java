/*
 * Counts each init call in the "rate" preferences and, on every third count while "rated" is
 * unset, shows a dialog whose positive button sets "rated" and opens the store page for this
 * package.
 */
package com.melverio.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.melverio.game.qujinghd.R;

/** Counts launches and asks the player to rate the game every LAUNCHES_PER_PROMPT launches until accepted. */
public class RateUtil {

	static final int LAUNCHES_PER_PROMPT = 3;

	public static void init(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("rate", Activity.MODE_PRIVATE);
		int launches = prefs.getInt("launches", 0) + 1;
		prefs.edit().putInt("launches", launches).apply();
		// The count is saved before this check, so launches 3, 6 and 9 prompt; "later" stores
		// nothing, so the prompt comes back three launches on.
		if (prefs.getBoolean("rated", false) || launches % LAUNCHES_PER_PROMPT != 0) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("rated", true).apply();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				}).setNegativeButton(R.string.rate_later, null).show();
	}
}
