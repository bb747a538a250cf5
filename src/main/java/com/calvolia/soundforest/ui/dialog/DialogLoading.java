/*
 * Shows a dialog without a title that holds the frame animation from the dlg_progress layout,
 * starting it once the image view can run it.
 */
package com.calvolia.soundforest.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.calvolia.soundforest.lite.R;

/**
 * 로딩 애니메이션 다이얼로그
 *
 */

public class DialogLoading extends Dialog {


	public DialogLoading(Context context){
		super(context);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_progress);
		
		final ImageView imageView = (ImageView)findViewById(R.id.img_intro_bi);
		final AnimationDrawable animation = (AnimationDrawable)imageView.getDrawable();
		
		Runnable startRunnable = new Runnable(){
			@Override
			public void run(){
				animation.start();
			}
		};
		
		// Starting is posted to the view's queue because an AnimationDrawable started before its
		// window is attached may not run.
		imageView.post(startRunnable);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

}
