/*
 * Runs the settings screen, which shows a blurred background, a title and a settings list, and
 * opens a sub-screen for each list row. Three rows open their screens with startActivityForResult
 * under ACTIVITY_REQUEST_NEED_UPDATE_VIEW. When those screens return, onActivityResult refreshes
 * the list or background as needed and passes a matching result code up to this screen's caller.
 */
package com.calvolia.soundforest.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.fragment.SettingListFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

/**
 * 
 * 
 * 설정 메인 EntryPoint
 * 
 * 
 *
 */
public class SettingsActivity extends ListActivity {
	/**
	 * 　　　　　　　　　　　　　　　　　　 　　** Life Cycle함수들**
	 **/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		View settingView = findViewById(R.id.settings_view);
		// The blur is applied again in onActivityResult when a sub-screen reports that the view
		// needs updating.
		CommonUtils.setBlurBackground(this, settingView);
		
		
		// The cast only works once setContentView has inflated the layout that declares this
		// fragment, so the order of these steps matters.
		TitleFragment title = (TitleFragment)getFragmentManager().findFragmentById(R.id.settings_title);
		title.setTitle(R.string.settings);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onClickMethod(View v) {
		switch(v.getId()) {
		case R.id.action_back:
			finish(); // 액티비티 종료
			
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 　　　　　　　　　　　　　　　　　　 　　**Override 함수들**　　　　　　　　　　　　　　　　　　
	 **/
	
	// Activity Call 백시에 들어오는 Result를 처리해준다. 프로필 수정, 생일 수정등 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// These are separate ifs, so a later matching branch's setResult replaces an earlier one.
		// The caller only receives the result when this activity finishes.
		if(Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW == requestCode) {
			if(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_SETTING_VIEW == resultCode) {
				SettingListFragment fg = (SettingListFragment)getFragmentManager().findFragmentById(R.id.settings_list);
				fg.updateList();
				
				// The caller gets a different code from the one received here, so the caller
				// learns about the change and can refresh its own view.
				setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_BIO_BLENDING_VIEW);	// Callback Result setting
			}
			
			if(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PROFILE_INFO == resultCode) {
				setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PROFILE_INFO);	// Callback Result setting
			}
			
			if(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_VIEW == resultCode) {
				// Refresh background
				View settingView = findViewById(R.id.settings_view);
				CommonUtils.setBlurBackground(this, settingView);
				
				setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_VIEW);	// Callback Result setting				
			}
		}
		
	}
	
	// ListView 클릭 이벤트 처리 부분
	@Override 
	public void onListItemClick(ListView l, View v, int position, long id) {
		Slog.i("SettingsActivity", "position = " + position);
		Intent intent;
		// Each position must match the row order in the list, and any position above 5 falls
		// through and does nothing.
		switch(position) {
			case 0: // 프로필 수정
				intent = new Intent(this, SettingProfileActivity.class);
				startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
				break;

			case 1: // 타이머 설정
				intent = new Intent(this, SettingTimerActivity.class);
				
				// No result is requested here, so closing the timer or guide screen never
				// refreshes this screen.
				startActivity(intent);
				break;
			case 2: // 생일 수정
				intent = new Intent(this, SettingBirthdayActivity.class);
				startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
				break;

			case 3: // 위치 수정
				intent = new Intent(this, SettingLocationActivity.class);
				startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);				
				break;
				
			case 4: // 가이드
				intent = new Intent(this, SettingGuideActivity.class);
				startActivity(intent);
				break;
				
			case 5: // 버전 정보
				intent = new Intent(this, SettingVersionInfoActivity.class);
				// If the version screen is already in the task, the activities above it are
				// cleared instead of a second copy being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
		}
	}

}
