/*
 * Shows the stored city and a GPS on/off toggle, and opens SettingLocationSearchActivity so the
 * user can pick a city by hand. useGpslocation is loaded from Spreference in onCreate and written
 * back on each toggle, and the update methods redraw the screen from it. A receiver registered in
 * onCreate and unregistered in onDestroy refreshes the background and city text on
 * ACTION_WEATHER_UPDATE broadcasts. Changes set ACTIVITY_RESULT_NEED_UPDATE_VIEW for the caller.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

/**
 * Activity of Location Information Setting display
 *  
 */
public class SettingLocationActivity extends Activity
{
	
	/**
	 * Cached copy of PREF_USE_GPS_LOCATION, written back to the preference on every toggle.
	 */
	boolean useGpslocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_location);
		
		// 背景設定
		View bodyView = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, bodyView);
		
		// 設定標題
		TitleFragment titleFragmant =
				(TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
		titleFragmant.setTitle(R.string.location_info_manager);
		
		useGpslocation = Spreference.getBoolean(this, Spreference.PREF_USE_GPS_LOCATION);
		updateLocationText();
		updateSetUserLocationButton();
		updateGpsUseInfo();
		IntentFilter weatherUpdateFilter = new IntentFilter(Sconfig.ACTION_WEATHER_UPDATE);
		// Registered here and unregistered in onDestroy, so updates arrive for the activity's
		// whole life, not only while it is visible.
		registerReceiver(locationUpdateReceiver, weatherUpdateFilter);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(locationUpdateReceiver);
	}
	
	private void updateLocationText()
	{
		// Show city info
		TextView location = (TextView) findViewById(R.id.crrent_city);
		String current = Spreference.getString(this, Spreference.PREF_LOCATION_CITY);
		// A missing or empty stored city shows the "unknown" string instead of a blank.
		if (TextUtils.isEmpty(current))
		{
			current = getResources().getString(R.string.unkown);
		}
		location.setText(current);
	}
	
	private void updateGpsUseInfo()
	{
		ImageView onoffBtn = (ImageView) findViewById(R.id.btn_onoff);
		if (useGpslocation)
		{
			onoffBtn.setBackgroundResource(R.drawable.icon_on);
		}
		else
		{
			onoffBtn.setBackgroundResource(R.drawable.icon_off);
		}
	}
	
	private void updateSetUserLocationButton()
	{
		// Enable or disable user location setting
		Button btnSetUserCity = (Button) findViewById(R.id.btn_change_city);
		// Picking a city by hand is only allowed while GPS location is off.
		btnSetUserCity.setEnabled(!useGpslocation);
	}
	
	public void onClickMethod(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_onoff:
		{
			useGpslocation = !useGpslocation;
			Spreference.setBoolean(this, Spreference.PREF_USE_GPS_LOCATION, useGpslocation);
			updateGpsUseInfo();
			updateSetUserLocationButton();
			
			// Restart the weather update alarm
			if (useGpslocation)
			{
				CommonUtils.cancelUpdateWeatherAlarm(SettingLocationActivity.this);
				CommonUtils.startUpdateWeatherAlarm(this, 100L);
			}
			
			// The result is set on either toggle direction, so the caller refreshes after any
			// change.
			setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_VIEW);
		}
			break;
		case R.id.btn_change_city:
			startActivityForResult(
					new Intent(SettingLocationActivity.this, SettingLocationSearchActivity.class),
					Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
			break;
		case R.id.action_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The screen refreshes only when the search screen returns NEED_UPDATE_VIEW, which it sets
		// only after a city is chosen in settings mode.
		if (Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW == requestCode && Sconfig.ACTIVITY_RESULT_NEED_UPDATE_VIEW == resultCode)
		{
			updateLocationText();
			
			// Update Weather
			CommonUtils.cancelUpdateWeatherAlarm(SettingLocationActivity.this);
			CommonUtils.startUpdateWeatherAlarm(this, 100L);
			setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_VIEW);
		}
	}

	/**
	 * A field initializer runs before onCreate, so this receiver already exists when onCreate
	 * registers it.
	 */
	private BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			View bodyView = findViewById(R.id.body_view);
			CommonUtils.setBlurBackground(context, bodyView);
			
			updateLocationText();
		}
	};
}
