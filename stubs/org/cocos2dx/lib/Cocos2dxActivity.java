// Stand-in for the cocos2d-x engine's Cocos2dxActivity, the activity the game's AppActivity extends.
// There is no native engine or GL view here: it hands the context to Cocos2dxHelper, as the engine
// does, and shows an empty frame where the engine would draw.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		setContentView(new FrameLayout(this));
	}
}
