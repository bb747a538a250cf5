package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.DatepickerFragment;

/**
 * @brief 생일 등록 화면
 */
public class StartupBirthdayActivity extends Activity {
	private CommonDialog commonDialog = null;
	
	/**
	 * 　　　　　　　　　　　　　　　　　　 　　**Life Cycle함수들**
	 **/
	
	// Activity 최초 생성시 호출되는 부분
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_startup_birthday); // 생일 등록용 레이아웃 UI를 인플레이트한다.
		
		View thisView = findViewById(R.id.body_view); // Blur 처리를 위한 Body View 추출
		CommonUtils.setBlurBackground(this, thisView);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 　　　　　　　　　　　　　　　　　　 　　**Override 함수들**　　　　　　　　　　　　　　　　　　
	 **/
	// 아래 조건이면 종료 팝업을 띄우고, 그 외에는 이전 페이지로 이동함.
	// 1. prev_startup_step == 1
	// 2. prev_startup_step == -1 이면서 GPS 위치를 사용하는 경우
	@Override
	public void onBackPressed() {
		int prevStep = Spreference.getInt(this, Spreference.PREF_PREV_STARTUP_STEP);
		
		// The key "use_gps_locaiton" is spelled exactly as StartupLocationActivity writes it.
		// Changing either spelling breaks this check.
		if(Spreference.STARTUP_STEP_LOCATION == prevStep || (Spreference.STARTUP_STEP_NOT_START == prevStep && Spreference.getBoolean(this, Spreference.PREF_USE_GPS_LOCATION))) {
			showAppExitAlert();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(Sconfig.ACTIVITY_REQUEST_NEED_FINISH_ACTIVITY == requestCode) {
			if(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY == resultCode) {
				setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
				finish();
			}
		}
	}
	
	/**
	 * Stores the picked date Base64-encoded under "birthday". Save runs before goNextStep, so the
	 * date is written before this screen finishes.
	 */
	private void seveDate() {
		DatepickerFragment datepicker = (DatepickerFragment)getFragmentManager().findFragmentById(R.id.date_picker_view);
		
		// 날짜는 Base64 인코딩 후 저장한다.
		Spreference.setBase64String(this, Spreference.PREF_BIRTHDAY, datepicker.getSelectedDate());
	}
	
	/**
	 * The right button ("set birthday") only closes the popup so the user stays here. The left
	 * button ("set later") moves on without saving a date.
	 */
	private void showSkipAlert() {
		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);

		View.OnClickListener onRbuttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		};
		
		View.OnClickListener onLbuttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goNextStep(); // 튜토리얼 다음 스텝으로 이동
				commonDialog.dismiss();
			}
		};
		
		commonDialog.setDialog(R.string.tutorial_popup_set_birthday, R.string.set_birthday, onRbuttonListener, R.string.set_later, onLbuttonListener);
		commonDialog.show();
	}

	private void showAppExitAlert() {
		// Each call creates a new dialog and overwrites the field. The field holds only the most
		// recent popup.
		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);

		// 우측버튼
		View.OnClickListener onRbuttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
				finish(); // 엑티비티 종료
			}
		};
		
		// 왼쪽 버튼
		View.OnClickListener onLbuttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		};

		commonDialog.setDialog(R.string.exit_app_alert, R.string.yes, onRbuttonListener, R.string.no, onLbuttonListener);
		commonDialog.show();
	}
	
	/**
	 * Marks startup as step 3 and opens the main screen. Result 11 makes StartupLocationActivity
	 * finish too (request code 3), so no startup screens stay under the main screen.
	 */
	private void goNextStep() {
		Spreference.setInt(this, Spreference.PREF_STARTUP_STEP, Spreference.STARTUP_STEP_DONE); // 다음 스텝 번호 저장

		Intent intent = new Intent(this, MainActivity.class); // 메인화면 액티비티 호출
		startActivity(intent);
		
		setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
		
		finish(); // 액티비티 종료
	}
	
	/**
	 * 　　　　　　　　　　　　　　　　　　 　　** 버튼 이벤트 처리 함수**
	 **/
	public void onClickMethod(View v) {
		switch(v.getId()) {

			
		case R.id.btn_save:	// 저장 버튼
			seveDate();
			goNextStep(); // 다음 스텝으로 이동
			
			break;

		case R.id.btn_skip: // 나중에 설정 버튼
			showSkipAlert(); // 확인 메시지 팝업
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// A popup still open closes with its screen.
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.dismiss();
		}
		super.onDestroy();
	}
}
