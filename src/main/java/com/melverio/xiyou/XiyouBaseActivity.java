package com.melverio.xiyou;

import org.cocos2dx.lib.Cocos2dxActivity;

/** Base of the game activity: the engine's activity hosting the game view. */
public class XiyouBaseActivity extends Cocos2dxActivity {
}
