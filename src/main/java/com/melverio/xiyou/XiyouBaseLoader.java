package com.melverio.xiyou;

import android.app.Activity;

/** Base of the loader shown while the SDK initialises. */
public class XiyouBaseLoader extends Activity {
}
