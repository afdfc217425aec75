// Stand-in for the cocos2d-x engine's game view (not in these sources): a GLES view that holds the key focus while the game runs.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	protected Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		setRenderer(renderer);
	}

	/**
	 * Only stores it here; cocos2d-x also hooks its editor actions.
	 */
	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	@Override
	public void onResume() {
		super.onResume();
		requestFocus();
	}
}
