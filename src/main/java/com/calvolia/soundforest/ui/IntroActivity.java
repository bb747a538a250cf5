/*
 * Shows the animated intro while preparing the app, then moves on to the startup flow or the main
 * screen. onStart checks the expansion file, enables receivers, seeds the default database once,
 * queues a fallback start event (5 s online, 2 s offline) and begins a location and weather lookup
 * whose callbacks replace that event with one that fires almost at once. The handler holds every
 * start until MIN_INTRO_TIME has passed since onCreate and the terms are accepted. It then builds
 * the blurred wallpaper, launches the next screen and finishes. ignoreEvent and the nulled handler
 * make late callbacks send a weather update broadcast instead.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.manager.ObbManager;
import com.calvolia.soundforest.common.util.BlurBitmap;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.common.util.weather.UpdateService;
import com.calvolia.soundforest.common.util.weather.WwoApi;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.receiver.AudioInOutChangeReceiver;
import com.calvolia.soundforest.receiver.ConnectivityReceiver;
import com.calvolia.soundforest.receiver.GpsOnOffReceiver;
import com.calvolia.soundforest.receiver.PhoneStateReceiver;
import com.calvolia.soundforest.receiver.TimerReceiver;
import com.calvolia.soundforest.receiver.WeatherUpdateReceiver;

public class IntroActivity extends Activity {
	private String LOGTAG = Slog.getLogTag(getClass());
	
	private final int EVENT_START_MAIN_ACTIVITY = 0x01;
	/**
	 * Fallback delay when online, leaving the weather lookup time to report first; any callback
	 * replaces this queued event.
	 */
	private final int EV_DELAY_START_ACTIVITY = 5000;
	/**
	 * Shorter fallback when offline; getLocationInfo replaces it at once, because no lookup is
	 * made.
	 */
	private final int EV_DELAY_OFFLINE_START_ACTIVITY = 2000;
	/**
	 * Shortest time the intro stays on screen, measured from startTime.
	 */
	private final int MIN_INTRO_TIME = 2000;
	/**
	 * Set in onCreate and read by the handler to enforce MIN_INTRO_TIME.
	 */
	private long startTime = 0;
	/**
	 * Set once the next screen, or the terms screen until it is accepted, is launched. Meanwhile no
	 * start event is queued again, and late callbacks only send the weather update broadcast.
	 */
	private boolean ignoreEvent = false;
	private ObbManager obbManager = new ObbManager(this);
	
	/**
	 * Created on the main thread, so messages run there; onDestroy clears its queue and nulls it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EVENT_START_MAIN_ACTIVITY: {
				// Example: an event 1500 ms after onCreate is queued again for 500 ms, while one
				// at 2300 ms goes on.
				long delayTime = System.currentTimeMillis() - startTime;
				if(MIN_INTRO_TIME > delayTime) {
					sendEmptyMessageDelayed(EVENT_START_MAIN_ACTIVITY, MIN_INTRO_TIME - delayTime);
				}
				else {
					// Until the terms are accepted, a start event opens TermsActivity once instead
					// of moving on. onActivityResult sends the event again after acceptance.
					boolean isCheckedTerms = Spreference.getBoolean(IntroActivity.this, Spreference.PREF_CHECK_TERMS);
					if(!isCheckedTerms) {
						ignoreEvent = true;
						final Intent termsIntent = new Intent(IntroActivity.this, TermsActivity.class);
						startActivityForResult(termsIntent, Sconfig.ACTIVITY_REQUEST_NEED_FINISH_ACTIVITY);
					}
					else {
						// Stops a second start event from reaching this point, which would launch
						// the next screen twice.
						if(!ignoreEvent) {
							ignoreEvent = true;
							
							// Builds the blurred background before the next screen is launched.
							saveWallpaper();
							
							goNextScreen();
							IntroActivity.this.finish();
						}
					}
				}
			}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Slog.d(LOGTAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro);
		
		ImageView mImageView = (ImageView) findViewById(R.id.img_intro_bi);
		animationDrawable = (AnimationDrawable) mImageView.getDrawable();
		animationDrawable.start();
		
		startTime = System.currentTimeMillis();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Slog.d(LOGTAG, "onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Without the expansion file nothing else here runs: the downloader takes over, with no
		// history entry and a cleared top, and the intro closes.
		if(!obbManager.isObbfileExist()) {
			// goto ObbDownloaderActivity
			Intent intent = new Intent(this, ObbDownloaderActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY 
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
			finish();
		}
		else {
			obbManager.initObb();
			// saveReferenceDB runs synchronously on this thread, so the database seed is done
			// before any queued start event can be handled.
			enableReceivers();
			saveReferenceDB();
				
	    	// This fallback fires only if no location or weather callback replaces it first.
	    	// onStart runs on every return to the foreground, and while ignoreEvent is set these
	    	// calls only send the weather broadcast.
	    	if(CommonUtils.isOnline(this)) {
	    		sendHanderEventStartMainActivity(EV_DELAY_START_ACTIVITY);
	    	}
	    	else {
	    		sendHanderEventStartMainActivity(EV_DELAY_OFFLINE_START_ACTIVITY);
	    	}
	    	 
	    	getLocationInfo();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(Sconfig.ACTIVITY_REQUEST_NEED_FINISH_ACTIVITY == requestCode) {
			// Acceptance clears ignoreEvent and sends the start event with no delay; the handler
			// still applies the MIN_INTRO_TIME check. Any other result closes the intro.
			if(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY == resultCode) {
				ignoreEvent = false;
				handler.sendEmptyMessage(EVENT_START_MAIN_ACTIVITY);
			}
			else {
				IntroActivity.this.finish();
			}
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
    protected void onDestroy() {
		stopAnimation();
    	// A start event still queued is dropped. Nulling the handler makes later location or
    	// weather callbacks take the broadcast branch in sendHanderEventStartMainActivity.
    	handler.removeCallbacksAndMessages(null);
    	handler = null;

    	super.onDestroy();
    }
	
	/**
     * 인트로 화면의 로고 애니메이션
     */
    private AnimationDrawable animationDrawable;
    /**
     * Also rewinds to the first frame, so the logo is left on its opening image.
     */
    private void stopAnimation() {
    	Slog.i("Intro", "stopAnimation");
    	
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		
		animationDrawable.selectDrawable(0);
    }
    
    /**
     * A queued start event is replaced, so the latest caller's delay wins. The location callbacks
     * pass EVENT_START_MAIN_ACTIVITY, which is 1, as the delay, so a pending 5000 ms fallback
     * becomes 1 ms and the start then waits only on the handler's MIN_INTRO_TIME check.
     */
    private void sendHanderEventStartMainActivity(int delayMsec) {
    	Slog.i("Intro", "sendHanderEventStartMainActivity: " + delayMsec);
    	
    	if(null != handler && !ignoreEvent) {
    		if(handler.hasMessages(EVENT_START_MAIN_ACTIVITY)) {
    			handler.removeMessages(EVENT_START_MAIN_ACTIVITY); //이전 이벤트 삭제 
				Slog.i("Intro", "remove pre event");
			}
			
			handler.sendEmptyMessageDelayed(EVENT_START_MAIN_ACTIVITY, delayMsec);
    	}
    	else {
    		// background에서 실행되었을 경우
    		Intent intent = new Intent();
			intent.setAction(Sconfig.ACTION_WEATHER_UPDATE);
			sendBroadcast(intent);
			Slog.i("Intro", "send ACTION_WEATHER_UPDATE");
    	}
    }
    
    /*
     * Location  
     */
    protected LocationManager locationManager;
    protected LocationListener locationListener;
    /**
     * Picks one of four paths by network state, the GPS preference and whether a latitude is
     * stored; each path ends by scheduling the start event, either directly or from a callback.
     */
    private void getLocationInfo() {
    	Slog.i("Intro", "getLocationInfo - start");
    	
    	boolean isUseGps = Spreference.getBoolean(this, Spreference.PREF_USE_GPS_LOCATION);
    	String latitude  = Spreference.getString(this, Spreference.PREF_LOCATION_LATITUDE);
    	if(CommonUtils.isOnline(this)) { //NETWORK ON
    		Slog.i("Intro", "isOnline - true");
    		
    		// A fresh position is needed when GPS use is on or no latitude is stored yet;
    		// otherwise the stored coordinates are reused.
    		if(isUseGps || TextUtils.isEmpty(latitude)) {
    			// GPS enabled ?
    			if(!CommonUtils.isGpsEnabled(this)) { //NETWORK ON, GPS OFF,  --> 마지막으로 알려진 위치 사용
    				Slog.i("Intro", "getLocationInfo - (3)");
    				
    				LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					Criteria criteria = new Criteria();
					// false lets the best provider be chosen even when it is disabled, since only
					// its last known fix is read.
					String  mlocationProvider = manager.getBestProvider(criteria, false);
					Location mlocation = manager.getLastKnownLocation(mlocationProvider);
					if (null != mlocation) {
						String lat = String.valueOf(mlocation.getLatitude());
						String lon = String.valueOf(mlocation.getLongitude());
						callWwoApi(this, lat, lon);
				    }
					else {
						// With no last known fix, no weather request is made.
						sendHanderEventStartMainActivity(EVENT_START_MAIN_ACTIVITY);
					}
    			}
    			else { //NETWORK ON, GPS ON,  --> GPS로 위치정보 가져옴 
    				Slog.i("Intro", "getLocationInfo - (2)");
    				
    				UpdateService updateService = new UpdateService();
    				updateService.setOnGeUpdateServiceResultListener(new UpdateService.OnGetUpdateServiceResultListener() {
						
						@Override
						public void onUpdateServiceResult(int result) {
							Slog.i("WeatherUpdateReceiver", "getLocationInfo.onUpdateServiceResult:" + result);
							// Called whatever the result code is, so a failed update still moves
							// the intro on.
							sendHanderEventStartMainActivity(EVENT_START_MAIN_ACTIVITY);
						}
					});
    				Intent serviceIntent = new Intent(this, updateService.getClass());
    	    		// Marks the intro as the caller of the update service.
    	    		serviceIntent.putExtra(Sconfig.STR_FROM, Sconfig.STR_INTRO_ACTIVIVY);
    	    		startService(serviceIntent);
    			}
    		}
    		else { // NETWORK ON, --> preference에 저장되어 있는 위치정보 사용 
    			Slog.i("Intro", "getLocationInfo - (1)");
    			String longitude = Spreference.getString(this, Spreference.PREF_LOCATION_LONGITUDE);
    			callWwoApi(this, latitude, longitude);
    		}
    	}
    	else { //NETWORK OFF --> 위치정보 없음 
    		Slog.i("Intro", "getLocationInfo - (4)");
    		
    		sendHanderEventStartMainActivity(EVENT_START_MAIN_ACTIVITY);
    	}
    	
    	Slog.i("Intro", "getLocationInfo - end");
    }
    
    private void callWwoApi(Context context, String lat, String lon) {
    	Slog.i("Intro", "callWwoApi()");

		// Both coordinates must be non-empty; otherwise no request is made and the start is
		// scheduled at once.
		if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
			WwoApi weather = new WwoApi(true, context);
    		weather.setOnGetApiResultListener(new WwoApi.OnGetApiResultListener() {
				@Override
				public void onResult(int resultCode) {
					Slog.i("Intro", "callWwoApi.onResult:" + resultCode);
					// Any result code, success or failure, schedules the start.
					sendHanderEventStartMainActivity(EVENT_START_MAIN_ACTIVITY);
				}
    		});
    		weather.updateWeather(context, lat, lon);
		}
		else {
			sendHanderEventStartMainActivity(EVENT_START_MAIN_ACTIVITY);
		}
    }
    
    /**
     * Seeds the default profile and the reference database once. PREF_EXIST_DEFAULT_DB is set only
     * after every step, so a run cut off partway repeats on the next start.
     */
    private void saveReferenceDB() {
    	boolean existDBFile = Spreference.getBoolean(this, Spreference.PREF_EXIST_DEFAULT_DB);
    	Slog.i("Intro", "saveReferenceDB() - existDefaultDb:" + existDBFile);
    	
    	if(!existDBFile) {
    		Slog.i("InitialDataTask", "Create reference DB - start");

			DatabaseManager dbMgr = new DatabaseManager(this);
			dbMgr.open();

			ProfileItemData itemData = new ProfileItemData();
			int levelCode = CommonUtils.getVolume(IntroActivity.this);
			if(levelCode == 0) {
				levelCode = 1; //최소 1은 될 수 있도록 설정 
			}
			itemData.setData(0, getResources().getString(R.string.default_profile), "", 0, 0, levelCode);
			dbMgr.insertProfile(itemData);
			// The new row's id is read back by profile name and stored below as both the current
			// and the default profile.
			int dbId = dbMgr.getProfileIdByName(getResources().getString(R.string.default_profile));

			dbMgr.close();
			
			// Saving config value
			Spreference.setBoolean(IntroActivity.this, Spreference.PREF_EXIST_DEFAULT_PROFILE, true);
			Spreference.setInt(IntroActivity.this, Spreference.PREF_CURENT_PROFILE_DBID, dbId);
			Spreference.setInt(IntroActivity.this, Spreference.PREF_DEFAULT_PROFILE_DBID, dbId);

			//기본 프로파일 데이타베이스 생성 
			CommonUtils.createReferenceDabaBase(this, false);
			
			// Saving config value
			Spreference.setBoolean(IntroActivity.this, Spreference.PREF_EXIST_DEFAULT_DB, true);
			
			Slog.i("InitialDataTask", "Create reference DB - end");
		}
    }
    
    private void saveWallpaper() {
    	int wwoWeatherCode = Spreference.getInt(IntroActivity.this, Spreference.PREF_WWO_WEATHER_CODE);
    	Slog.i("InitialDataTask", "wwoWeatherCode=" + wwoWeatherCode);
    	int wallpaper = R.drawable.bg_01;

        // -1 keeps the bundled bg_01; any other code looks up its wallpaper in the database.
        if(-1 != wwoWeatherCode) {
			DatabaseManager dbMgr = new DatabaseManager(IntroActivity.this);
			dbMgr.open();
			wallpaper = dbMgr.getWallpaprByWwoWeatherCode(wwoWeatherCode);
			dbMgr.close();
        }

        Slog.i("InitialDataTask", "wallpaper=" + wallpaper);
        //블러 이미지 만들기
        Slog.i("InitialDataTask", "getBlurBitmap - start");
        Sconfig appConfig = new Sconfig(); 
		Bitmap blurBgImg = BitmapFactory.decodeResource(getResources(), wallpaper);
		// The blur is applied only on API 17 and above; older versions keep the unblurred bitmap.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			BlurBitmap blurBipmat = new BlurBitmap(IntroActivity.this);
			blurBgImg = blurBipmat.getBlurBitmap(blurBgImg);
		}
		
		appConfig.setBurBg(blurBgImg);
    }
    
    private void goNextScreen() {
    	// The step reached so far is saved as the previous step before the next screen is chosen.
    	int step = Spreference.getInt(this, Spreference.PREF_STARTUP_STEP);
    	Spreference.setInt(IntroActivity.this, Spreference.PREF_PREV_STARTUP_STEP, step);
    	
    	Intent intent = new Intent();
    	switch(step) {
	    	case Spreference.STARTUP_STEP_NOT_START : {
				// With GPS on, GPS use is switched on and the location step is skipped.
				if(CommonUtils.isGpsEnabled(this)) {
					Spreference.setBoolean(IntroActivity.this, Spreference.PREF_USE_GPS_LOCATION, true);
					intent.setClass(this, StartupBirthdayActivity.class);
				}
				else {
					intent.setClass(this, StartupLocationActivity.class);
				}
	    	}
	    	break;
	    	case Spreference.STARTUP_STEP_LOCATION : {
	    		intent.setClass(this, StartupBirthdayActivity.class);
	    	}
	    	break;
	    	case Spreference.STARTUP_STEP_BIRTHDAY : {
	    		intent.setClass(this, StartupProfileActivity.class);
	    	}
	    	break;
	    	// Any other step value goes to MainActivity.
	    	default : {
	    		intent.setClass(this, MainActivity.class);
	    	}
    	}
		
    	// The weather alarm is scheduled whichever screen comes next.
    	CommonUtils.startUpdateWeatherAlarm(this);
    	
		startActivity(intent);
    }
    
    private void enableReceivers() {
    	// Turns on six manifest receivers; DONT_KILL_APP keeps the process running, and the
    	// enabled state persists across restarts.
    	getPackageManager().setComponentEnabledSetting(new ComponentName(IntroActivity.this, WeatherUpdateReceiver.class), 
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		getPackageManager().setComponentEnabledSetting(new ComponentName(IntroActivity.this, GpsOnOffReceiver.class), 
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		getPackageManager().setComponentEnabledSetting(new ComponentName(IntroActivity.this, PhoneStateReceiver.class), 
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		getPackageManager().setComponentEnabledSetting(new ComponentName(IntroActivity.this, TimerReceiver.class), 
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		getPackageManager().setComponentEnabledSetting(new ComponentName(IntroActivity.this, ConnectivityReceiver.class), 
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		getPackageManager().setComponentEnabledSetting(new ComponentName(IntroActivity.this, AudioInOutChangeReceiver.class), 
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    } 
}
