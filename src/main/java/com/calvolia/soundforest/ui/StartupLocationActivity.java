package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.dialog.CommonDialog;

/**
 * @brief 위치 선택 및 불러오기 화면
 */
public class StartupLocationActivity extends Activity {
	private CommonDialog commonDialog = null;
	
	/**
	 * 　　　　　　　　　　　　　　　　　　 　　**Life Cycle함수들**
	 **/
	
	// Activity 최초 생성시 호출되는 부분
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_startup_location);	// 위치 선택용 레이아웃 UI를 인플레이트한다.
		
		View thisView = findViewById(R.id.body_view);	// Blur 처리를 위한 Body View 추출
		CommonUtils.setBlurBackground(this, thisView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// GPS가 켜져 있으면 위치 선택 단계를 건너뛰고 자동으로 다음 스텝으로 이동한다.
		if(CommonUtils.isGpsEnabled(this)) {
			Spreference.setBoolean(this, Spreference.PREF_USE_GPS_LOCATION, true);

			goNextStep(); // 위치 선택 STEP을 스킵한다.
		}
	}
	
	/**
	 * 　　　　　　　　　　　　　　　　　　 　　**Override 함수들**　　　　　　　　　　　　　　　　　　
	 **/
	@Override
	public void onBackPressed() {
		
		// 이전 페이지가 없기 때문에 종료팝업을 호출한다.
		showAppExitAlert(); 
	}
	
	// 위치 직접 입력 화면(2)과 생일 등록 화면(3)에서 돌아온 결과를 처리한다.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(Sconfig.ACTIVITY_REQUEST_NEED_GO_MAIN == requestCode) {
			 // Result 10 means a location was entered by hand in the search screen.
			 if(Sconfig.ACTIVITY_RESULT_NEED_GO_MAIN_VIEW == resultCode) {
				Spreference.setBoolean(this, Spreference.PREF_USE_GPS_LOCATION, false); // GPS 대신 직접 입력한 위치를 사용
				
				goNextStep(); // 다음 스텝으로 이동
			}
		}
			
		// Result 11 means startup finished further down the flow. Finishing here keeps this screen
		// from staying under the main screen.
		if(Sconfig.ACTIVITY_REQUEST_NEED_FINISH_ACTIVITY == requestCode) {
			if(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY == resultCode) {
				finish(); // 액티비티 종료
			}
		}
	}
	
	private void goNextStep() {
		// Step 1 is saved before the birthday screen opens.
		Spreference.setInt(this, Spreference.PREF_STARTUP_STEP, Spreference.STARTUP_STEP_LOCATION); // 다음 스텝 번호 저장
		
		Intent intent = new Intent(this, StartupBirthdayActivity.class); // 생일 등록화면 액티비티 호출
		// Request code 3 is the value matched in onActivityResult.
		startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_FINISH_ACTIVITY);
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
	 * 　　　　　　　　　　　　　　　　　　 　　** 버튼 이벤트 처리 함수**
	 **/
	public void onClickMethod(View v) {
		switch(v.getId()) {

		case R.id.btn_gps_on:	// GPS 활성화 버튼
			Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(gpsIntent);
			
			break;
			
		case R.id.btn_user_input: // 위치 직접 입력 버튼
			Intent intent = new Intent(this, SettingLocationSearchActivity.class);
			intent.putExtra(Sconfig.BUNDLE_screenType, SettingLocationSearchActivity.MODE_START_UP); // 최초 실행화면 여부
			startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_GO_MAIN);
			break;

		case R.id.btn_skip: // 나중에 설정 버튼
			// Skipping leaves "use_gps_locaiton" as it was.
			goNextStep(); // 다음 스텝으로 이동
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
