/*
 * Shows the app's version text under a title bar, with buttons to go back, to call
 * CommonUtils.goSoundForestHome, and to open the open-source information screen. getVersion builds
 * the text from a string resource and the package's versionName.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

/**
 * 버전 정보 화면 액티비티 클래스입니다.
 *
 *
 */
public class SettingVersionInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_version);
		View root = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, root);
		TitleFragment titleFragment = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
		titleFragment.setTitle(R.string.version_information);

		TextView versionInfo = (TextView) findViewById(R.id.version);
		versionInfo.setText(getVersion());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private String getVersion() {
		// The label is used alone if the package lookup fails, and ".lite" is added either way;
		// e.g. a label "Version" with versionName 1.2 gives "Version 1.2.lite".
		String value = getResources().getString(R.string.version);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (info != null) {
				value = value + " " + info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		value += ".lite";
		return value;
	}

	public void onClickMethod(View v) {

		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;

		case R.id.go_home:
			CommonUtils.goSoundForestHome(this);
			break;

		case R.id.open_source:
			Intent intent = null;
			intent = new Intent(this, SettingOpenSourceInfoActivity.class);
			// If an open-source screen is already in the task, the activities above it are closed
			// rather than stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
