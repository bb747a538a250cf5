/*
 * Shows the open source licence text from a raw resource on a screen with a blurred background and
 * a title fragment, and closes when the back action is clicked.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Open-source licence screen: shows the text of raw/opensource_license.
 */
public class SettingOpenSourceInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_opensource);
		View root = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, root);
		TitleFragment titleFragment = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
		titleFragment.setTitle(R.string.open_source);

		TextView licenseInfo = (TextView) findViewById(R.id.opensource_info);
		licenseInfo.setText(readLicense());
	}

	/**
	 * Reads the whole resource into memory and decodes it as UTF-8; on a read error the screen
	 * shows empty text.
	 */
	private String readLicense() {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			InputStream is = getResources().openRawResource(R.raw.opensource_license);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				text.write(buffer, 0, read);
			}
			is.close();
			// Decoding after all bytes are in keeps a multi-byte character split across two buffer
			// reads intact.
			return text.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Only action_back does anything: it closes this screen.
	 */
	public void onClickMethod(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
		default:
			break;
		}
	}
}
