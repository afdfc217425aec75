/*
 * A Cocos2d-x GL view that takes over hardware keys. The volume keys change the music stream,
 * showing the system volume UI and playing a sound. Back asks whether to quit, and answering yes
 * kills the whole process.
 */
package com.game.pplbd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	/**
	 * Static, so every instance uses the context of the view constructed last.
	 */
	private static Context context_x;

	public LuaGLSurfaceView(Context context) {
		super(context);
		this.context_x = context;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager audio = (AudioManager) context_x
				.getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_BACK:
			// The dialog is owned by HelloLua.mActivity, which onCreate sets once the view exists.
			AlertDialog.Builder builder = new AlertDialog.Builder(HelloLua.mActivity);
			builder.setTitle("提示！").setMessage("是否退出游戏")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process.myPid());	
						}
					}).setNegativeButton("否", null).show();
			break;
		}
		// Returns true for every key, so keys other than these three are consumed without any
		// further handling.
		return true;
	}
}
