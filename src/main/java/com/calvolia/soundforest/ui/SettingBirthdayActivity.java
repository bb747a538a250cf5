/*
 * Lets the user pick a birthday in a date picker fragment, save it, and then ask for a new blend
 * recommendation for today. onCreate sets up the blurred background and the title. onClickMethod
 * handles the buttons. Save writes the picked date through Spreference.setBase64String, calls
 * BlendingManager, and returns ACTIVITY_RESULT_NEED_UPDATE_SETTING_VIEW so the caller can refresh.
 * Cancel resets the picker and stays on screen. Back closes without setting a result.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calvolia.soundforest.common.manager.BlendingManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.fragment.DatepickerFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

public class SettingBirthdayActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_birthday);
		// 背景設定
		View thisView = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, thisView);
		// 標題設定
		TitleFragment titleFragmant = (TitleFragment)getFragmentManager().findFragmentById(R.id.menu_title);
		titleFragmant.setTitle(R.string.birthday_setting_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The birthday is written before recommendTodaysBlending runs, and that call receives only the
	 * context and today's date, not the picked value.
	 */
	private void seveDate() {
		// 儲存日期到 Preference
		Spreference.setBase64String(this, Spreference.PREF_BIRTHDAY,
		    ((DatepickerFragment) getFragmentManager().findFragmentById(R.id.setting_birthday_date_picker)).getSelectedDate());
		
		// 將日期資料丟給聲音混搭演算法，告訴系統今天要推薦的混搭內容
		BlendingManager blendingMgr = new BlendingManager();
		blendingMgr.recommendTodaysBlending(this, CommonUtils.getCurrentDate());
	}
	
	/**
	 * Public and taking a single View, the signature that layout onClick attributes need.
	 */
	public void onClickMethod(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.setting_birthday_save:
			seveDate();
			// The result is set before finish so that it reaches the calling activity.
			setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_SETTING_VIEW);
			finish();
			break;
		case R.id.setting_birthday_cancel:
		{
			DatepickerFragment fragment = (DatepickerFragment)getFragmentManager().findFragmentById(R.id.setting_birthday_date_picker);
			// Cancel only resets the picker; nothing is saved and the activity stays open.
			fragment.resetBirthday();
		}
			break;
		}
	}

}
