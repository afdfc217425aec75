// Stand-in for the cocos2d-x engine's Activity (not in these sources): holds the game view; the engine itself is the native library.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	protected Cocos2dxGLSurfaceView mGLView;
	protected String packageName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
