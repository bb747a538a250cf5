package com.calvolia.soundforest.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * common Dialog Base class
 * @Description AlertDialog 대체를 위한 클래스
 * - 각 다이얼로그에서 공통으로 쓰이게 될 기본 클래스
 *
 */

public abstract class DialogBase extends Dialog {

	private Object m_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initSetting();
	}

	/**
	 * @description 초기 Dialog 설정 화면을 어둡게 해주는 함수
	 */
	protected void initSetting() {
		// A new LayoutParams is applied and the content behind is darkened with dimAmount 0.7.
		// Subclasses set further window options after super.onCreate.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);
	}

	public DialogBase(Context context) {
		// Translucent theme without a title bar. Both Back and a touch outside cancel the dialog.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * @description Dialog에 tag 값을 부여하는 함수
	 * tag는 object type으로 Integer, long 등 자유롭게 사용이 가능하다.
	 */
	public void setTag(Object tag) {
		m_tag = tag;
	}

	/**
	 * @description Dialog에 부여된 tag 값을 가져오는 함수
	 */
	public Object getTag() {
		return m_tag;
	}

}
