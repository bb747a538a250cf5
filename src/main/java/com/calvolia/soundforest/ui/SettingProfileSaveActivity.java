/*
 * Shows the sound settings of a profile handed over by the calling screen and saves that profile
 * to the database under a name the user types. initView reads the profile from the intent and
 * fills the read-only fields. onClickMethod then checks the name, inserts the row and reports back
 * through the activity result. The caller's screen type decides how the screen exits: in start-up
 * mode the new profile becomes the current one and the main screen opens, and otherwise the caller
 * is only told to refresh its profile list.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

/**
 *
 * 설정 새 프로파일 저장 화면 액티비티 클래스입니다.
 *
 *
 */
public class SettingProfileSaveActivity extends Activity {

	private Toast toast;
	private EditText editorProfileName;
	private ProfileItemData profileData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_profile_save);
		View root = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, root);
		TitleFragment titleFragment = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
		titleFragment.setTitle(R.string.new_profile_title, R.drawable.btn_action_confirm);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		profileData = new ProfileItemData();
		// The profile comes from the intent extra under Sconfig.BUNDLE_data, and every field below
		// reads from it, so the caller must supply it.
		profileData = (ProfileItemData)getIntent().getParcelableExtra(Sconfig.BUNDLE_data);
		// profile settings : frequency, cutoff frequency, volume
		((TextView)findViewById(R.id.profile_frequency)).setText(String.format(getResources().getString(R.string.profile_info_frequency, profileData.getFrequency())));
		((TextView)findViewById(R.id.profile_cutoff_frequency)).setText(String.format(getResources().getString(R.string.profile_info_frequency, profileData.getAdjust())));
		((TextView)findViewById(R.id.profile_volume)).setText(CommonUtils.getVolumePercent(this, profileData.getVolume()));
		editorProfileName = (EditText) findViewById(R.id.profile_edit_name);
	}

	public void onClickMethod(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;

		case R.id.action_r_button:
			// save & go Main activity.
			String profileName = editorProfileName.getText().toString();
			// An empty name keeps the screen open and only shows the prompt toast, and nothing is
			// written to the database.
			if (TextUtils.isEmpty(profileName)) {
				showToast();
				break;
			} else {

				profileData.setName(profileName);
				profileData.setDescription("");
				// The database stays open from the insert through the optional id lookup below,
				// because that lookup needs the same open connection, and it is closed only
				// afterwards.
				DatabaseManager dbMgr = new DatabaseManager(this);
				dbMgr.open();
				dbMgr.insertProfile(profileData);
				// When the screen-type extra is absent it defaults to MODE_SETTING, so only an
				// explicit MODE_START_UP takes the start-up path.
				if(SettingProfileNewActivity.MODE_START_UP == getIntent().getIntExtra(Sconfig.BUNDLE_screenType, SettingProfileNewActivity.MODE_SETTING)) {
					// The id is looked up by name after the insert so the new row is found, and it
					// is stored as the current profile.
					int dbId = dbMgr.getProfileIdByName(profileName);
					Spreference.setInt(this, Spreference.PREF_CURENT_PROFILE_DBID, dbId);
					// This result also tells the caller to finish, since the main screen is
					// started from here.
					setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
					startActivity(new Intent(this, MainActivity.class));
				}
				else {
					setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PROFILE_LIST);
				}
				dbMgr.close();
				finish();
			}
			break;

		default:
			break;
		}
	}

	private void showToast() {
		if (toast == null) {
			toast = new Toast(this);
		}
		Toast.makeText(this, R.string.input_profile_name, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
