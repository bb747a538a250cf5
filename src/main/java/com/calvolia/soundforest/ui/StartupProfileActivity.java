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

/**
 * @brief 프로필 생성화면
 */
public class StartupProfileActivity extends Activity {
	private CommonDialog commonDialog = null;

	/**
	　　　　　　　　　　　　　　　　　　 　　**Life Cycle함수들**
	**/
	
	// Activity 최초 생성시 호출되는 부분
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_startup_profile); // 프로필 설정용 레이아웃 UI를 인플레이트한다.
		
		View thisView = findViewById(R.id.body_view); // Blur 처리를 위한 Body View 추출
		CommonUtils.setBlurBackground(this, thisView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// 프로필 생성 화면에서 돌아온 결과를 처리한다.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(Sconfig.ACTIVITY_REQUEST_NEED_GO_MAIN == requestCode) {
			// Result 10 means a profile was created; go on to the main screen.
			if(Sconfig.ACTIVITY_RESULT_NEED_GO_MAIN_VIEW == resultCode) {
				goNextStep();
				
			} else if(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY == resultCode) {
				// For result 11 the step is saved and 11 is passed up, but the main screen is not
				// opened from here.
				Spreference.setInt(StartupProfileActivity.this, Spreference.PREF_STARTUP_STEP, Spreference.STARTUP_STEP_DONE); // 다음 스텝 번호 저장
				
				setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
				finish(); // 액티비티 종료
			
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes a popup that is still open so it does not outlive the finished activity's window.
		if(null != commonDialog && commonDialog.isShowing()) {
			commonDialog.dismiss();
		}
	}

	// 이전 스텝 값이 2이면 종료 팝업을 띄우고, 그 외에는 이전 페이지로 이동한다.
	@Override
	public void onBackPressed() {
		int prevStep = Spreference.getInt(this, Spreference.PREF_PREV_STARTUP_STEP);
		
		// Only prev_startup_step 2 treats this as the first screen and asks before exiting.
		if(Spreference.STARTUP_STEP_BIRTHDAY == prevStep) {
			showAppExitAlert(); 
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The right button confirms the skip and goes on to the main screen. The left button only
	 * closes the popup.
	 */
	private void showSkipAlert() {
		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);

		View.OnClickListener onRbuttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
				goNextStep(); // 다음 스텝으로 이동
			}
		};
		
		View.OnClickListener onLbuttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		};
		
		commonDialog.setDialog(R.string.tutorial_skip_make_profile_noti, R.string.confirm, onRbuttonListener, R.string.cancel, onLbuttonListener);
		commonDialog.show();
	}
	
	private void showAppExitAlert() {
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
	 * Result 11 tells the caller the startup flow is done, so it can finish as well.
	 */
	private void goNextStep() {
		Spreference.setInt(this, Spreference.PREF_STARTUP_STEP, Spreference.STARTUP_STEP_DONE); // 다음 스텝 번호 저장
		
		Intent intent = new Intent(this, MainActivity.class); // 메인화면 Activity 호출
		startActivity(intent);
		
		setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
		finish(); // 액티비티 종료
	}

	/**
	　　　　　　　　　　　　　　　　　　 　　** 버튼 이벤트 처리 함수**
	**/
	public void onClickMethod(View v) {
		switch(v.getId()) {

		case R.id.btn_yes: // 프로필 설정 버튼
			Intent intent = new Intent(this, SettingProfileNewActivity.class);
			// MODE_START_UP tells the profile screen it was opened from the startup flow.
			intent.putExtra(Sconfig.BUNDLE_screenType, SettingProfileNewActivity.MODE_START_UP); // 최초 실행화면 여부
			startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_GO_MAIN);

			break;

		case R.id.btn_no: // 나중에 설정 버튼
			showSkipAlert(); // 확인 메시지 팝업
			break;

		}
	}
}
