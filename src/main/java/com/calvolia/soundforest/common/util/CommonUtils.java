/*
 * Collects app-wide helpers: view backgrounds, music-stream volume, date parts, network and GPS
 * checks, reverse geocoding, foreground-activity checks, alarms, profile usage time and reading
 * files from the main expansion zip. Shared state between calls lives in Spreference values such
 * as the current and default profile ids, the profile start time, the timer end time and the saved
 * location. setProfileUseStartTime must run before saveProfileUseTime, since the elapsed span is
 * measured from the stored start. Alarms are cancelled by rebuilding a PendingIntent that matches
 * the one used to schedule them.
 */
package com.calvolia.soundforest.common.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.manager.ObbManager;
import com.calvolia.soundforest.common.manager.WeatherConnectionTask;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.receiver.AudioInOutChangeReceiver;
import com.calvolia.soundforest.receiver.ConnectivityReceiver;
import com.calvolia.soundforest.receiver.GpsOnOffReceiver;
import com.calvolia.soundforest.receiver.PhoneStateReceiver;
import com.calvolia.soundforest.receiver.TimerReceiver;
import com.calvolia.soundforest.receiver.WeatherUpdateReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

	/**
	 * Codes returned by getPrefferedDateFormat, which only ever yields the first two.
	 */
	public static final int DATE_FORMAT_YYYYMMDD = 1;
	public static final int DATE_FORMAT_MMDDYYYY = 2;
	public static final int DATE_FORMAT_DDMMYYYY = 3;

	public static Uri getUriFromResID(Context context, int resId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
	}

	public static void setBlurBackground(Context context, View view_layer) {
		Bitmap bitmapBg = null;
		Sconfig config = new Sconfig();
		bitmapBg = config.getBurBg();
		// A bitmap already held by Sconfig skips decoding and blurring. Otherwise the wallpaper is
		// decoded, blurred and stored back through setBurBg.
		if (null == bitmapBg) {
			int bgImg = Spreference.getInt(context, Spreference.PREF_WALLPAPER);
			// A stored value of -1 falls back to bg_01.
			if (-1 == bgImg) {
				bgImg = R.drawable.bg_01;
			}

			bitmapBg = BitmapFactory.decodeResource(context.getResources(), bgImg);
			// Blurring runs only on API 17 and above. Older devices get and store the plain image.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				BlurBitmap blurBipmat = new BlurBitmap(context);
				bitmapBg = blurBipmat.getBlurBitmap(bitmapBg);
			}
			config.setBurBg(bitmapBg);
		}
		Drawable drawable = new BitmapDrawable(bitmapBg);
		// setBackground exists only from API 16, so earlier releases use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view_layer.setBackground(drawable);
		} else {
			view_layer.setBackgroundDrawable(drawable);
		}
	}

	public static void setBackground(Context context, View view_layer) {
		int wallpaper = Spreference.getInt(context, Spreference.PREF_WALLPAPER);
		int res = R.drawable.bg_01;
		if (-1 == wallpaper) {
			wallpaper = res;
		}

		// The stored wallpaper value is used directly as a drawable resource id.
		view_layer.setBackgroundResource(wallpaper);
	}

	public Drawable getDrawableFromUri(Context context, Uri uri) {
		Drawable drawable = null;
		try {
			// If the URI cannot be opened, the IOException is printed and null is returned.
			InputStream inputStream = context.getContentResolver().openInputStream(uri);
			drawable = Drawable.createFromStream(inputStream, uri.toString());
			if (inputStream != null) inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	public String getMillisecondsToPlaytime( Context context, long milliseconds ) {
		String strTime = context.getResources().getString( R.string.player_00_00 );
		// Zero shows the player_00_00 string. Otherwise minutes are not capped at 60: 125,000 ms
		// gives 2 and 5, and 3,725,000 ms gives 62 and 5.
		if ( 0 != milliseconds ) {
			int mins = (int) (milliseconds / 1000) / 60;
			int seconds = (int) (milliseconds / 1000) % 60;
			strTime = String.format( context.getResources().getString( R.string.player_playing_time ), mins, seconds );
		}

		return strTime;
	}

	public static void disableViewTemporary(final View v, int time) {
		v.setEnabled(false);

		// A Handler created with no arguments binds to the calling thread's Looper, so this must
		// be called from a thread that has one, normally the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, time);
	}

	public static int getMaxVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public static int getVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static void setVolume(Context context, int volume) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Flags of 0 change the level without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	public static int getProfileVolume(Context context) {
		int volume = 0;
		int currentProfileId = Spreference.getInt(context, Spreference.PREF_CURENT_PROFILE_DBID);
		// A current profile id of -1 falls back to the system music volume. A profile id that is
		// not found in the database gives 0.
		if ( -1 == currentProfileId ) {
			volume = getVolume(context);
		} else {
			DatabaseManager dbMgr = new DatabaseManager(context);
			dbMgr.open();

			ProfileItemData data = dbMgr.getProfileById(currentProfileId);
			dbMgr.close();

			if (null != data) {
				volume = data.getVolume();
			}
		}

		return volume;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static boolean isKoreanLanguage() {
		boolean result = false;

		String language = getLanguage();
		if (!TextUtils.isEmpty(language) && "ko".equalsIgnoreCase(language)) {
			result = true;
		}

		return result;
	}

	public static int getPrefferedDateFormat(Context context) {
		int result = DATE_FORMAT_MMDDYYYY;
		// Reads the system date_format setting. Only the two exact patterns are recognised,
		// ignoring case, and anything else, including unset, gives MMDDYYYY.
		String format = android.provider.Settings.System.getString(context.getContentResolver(), "date_format");
		if (!TextUtils.isEmpty(format)) {
			if ("yyyy-MM-dd".equalsIgnoreCase(format)) {
				result = DATE_FORMAT_YYYYMMDD;
			} else if ("MM-dd-yyyy".equalsIgnoreCase(format)) {
				result = DATE_FORMAT_MMDDYYYY;
			}
		}

		return result;
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	public static int getYear(Date date) {
		int result = 0;

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		result = cal.get(Calendar.YEAR);

		return result;
	}

	public static int getMonth(Date date) {
		int result = 0;

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH is zero-based, and both branches add one: January 0 becomes 1, December
		// 11 becomes 12.
		result = cal.get(Calendar.MONTH);
		if (result == 0) {
			result = 1;
		} else {
			++result;
		}

		return result;
	}

	public static int getDay(Date date) {
		int result = 0;

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		result = cal.get(Calendar.DAY_OF_MONTH);

		return result;
	}

	public static String getMilliseconsToDateString(Context context, long milliSeconds) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
	
	public static Date getMilliseconsToDate(Context context, long milliSeconds) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return calendar.getTime();
	}
	
	public static boolean isGpsEnabled( Context context ) {
		boolean result = false;
		
		// The setting is a list of provider names. The result is true only when both "gps" and
		// "network" occur in it.
		final String gps = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED );

	    Slog.i( "CommonUtils", "isGpsEnabled-gps:" + gps );
		if ( gps.matches(".*gps.*") && gps.matches(".*network.*") ) {
            result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns true if either Wi-Fi or mobile data is CONNECTED. getNetworkInfo returns null for a
	 * network type the device lacks, and the catch then ends the check. A connected Wi-Fi found
	 * before that still keeps true, while a null Wi-Fi entry skips the mobile check and gives
	 * false.
	 */
	public static boolean isOnline(Context context) {
		boolean result = false;

		try {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// wifi check
			android.net.NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if (wifi == android.net.NetworkInfo.State.CONNECTED) {
				result = true;
			}

			// mobile 3G Check
			android.net.NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			if (mobile == android.net.NetworkInfo.State.CONNECTED) {
				result = true;
			}
		} catch (NullPointerException e) {
			Slog.e("isOnline: NullPointerException - " + e);
		}
		return result;
	}
	
	public static void callWwoApi( Context context ){
		String latitude = Spreference.getString(context, Spreference.PREF_LOCATION_LATITUDE );
		// A WeatherConnectionTask is created only when a latitude has been saved.
		if(!TextUtils.isEmpty( latitude ))
		new WeatherConnectionTask();
	} 
	
	public void expandTouchableArea( final View childView) {
		final View parentView = (View) childView.getParent();
		// Posting to the parent defers the work until after layout, when getHitRect returns real
		// bounds. A view holds a single TouchDelegate, so expanding a second child of the same
		// parent replaces the first.
		parentView.post(new Runnable() {
			public void run() {
				Rect bounds = new Rect();
				childView.getHitRect(bounds);

				// The hit rectangle grows by 50 pixels on every side.
				int extraPadding = 50;
				bounds.top -= extraPadding;
				bounds.bottom += extraPadding;
				bounds.left -= extraPadding;
				bounds.right += extraPadding;

				parentView.setTouchDelegate(new TouchDelegate(bounds, childView));
			}
		});
	}

	/**
	 * Works the same way as the single-argument overload, but the caller supplies the padding in
	 * pixels.
	 */
	public void expandTouchableArea(final View childView, final int area) {
		final View parentView = (View) childView.getParent();
		parentView.post(new Runnable() {
			public void run() {
				Rect bounds = new Rect();
				childView.getHitRect(bounds);

				int extraPadding = area;
				bounds.top -= extraPadding;
				bounds.bottom += extraPadding;
				bounds.left -= extraPadding;
				bounds.right += extraPadding;

				parentView.setTouchDelegate(new TouchDelegate(bounds, childView));
			}
		});
	}
	
	public static String getLocality( Context context ) {
		String locality = "";
		
		String lat = Spreference.getString( context, Spreference.PREF_LOCATION_LATITUDE );
		String lng = Spreference.getString( context, Spreference.PREF_LOCATION_LONGITUDE );
		
		// Reverse-geocodes the saved coordinates to at most one address. "" is returned when
		// either coordinate is missing, fails to parse, the geocoder throws IOException or no
		// address is found.
		if ( !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng) ) {		
		    Geocoder gcd = new Geocoder(context, Locale.getDefault());
		    List<Address> addresses = null;
		    try {
		    	addresses = gcd.getFromLocation( Double.parseDouble(lat), Double.parseDouble(lng), 1);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(context, "Geocoder IOException", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		    
		    if ( null != addresses && addresses.size() > 0) {
		    	String countryName = addresses.get(0).getCountryName();
		    	// A place with no country shows the locality alone. The result is also
		    	// cached under location_city.
		    	if ( TextUtils.isEmpty(countryName) ) {
		    		locality = addresses.get(0).getLocality();
		    	} else {
		    		locality = addresses.get(0).getLocality() + ", " +  countryName;
		    	}
		    	Spreference.setString( context, Spreference.PREF_LOCATION_CITY, locality );
		    }
		}
	    
	    return locality;
	}
	
	public static void setNumberPickerDividerColor(Context context, NumberPicker picker) {
	    // Each loop stops at the first field with the given name. If the platform's NumberPicker
	    // has no such field, that loop changes nothing and the picker keeps its default look.
	    Field[] numberPickerFields = NumberPicker.class.getDeclaredFields();
	    
	    // NumberPicker has no public setter for the divider, so its private fields are set via reflection
	    for ( Field field : numberPickerFields ) {
	    	if ( field.getName().equals("mSelectionDivider") ) {
	    		field.setAccessible(true);
				try {
					// Loading a color resource as a drawable paints the divider in that color.
					Drawable drawable = context.getResources().getDrawable(R.color.ITEM_SELECT);
					field.set(picker, drawable);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
	    		break;
	    	}
	    }
	    
	    for ( Field field : numberPickerFields ) {
	    	if ( field.getName().equals("mSelectionDividerHeight") ) {
	    		field.setAccessible(true);
				try {
					field.set(picker, 2);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
	    		break;
	    	}
	    }
	}
	
	public static boolean isPlayerForeground( Context context ) {
		boolean result = false;
        
        // Looks only at the top activity of the most recent task. A class-name substring match on
        // any of the four Sconfig names counts.
        ComponentName componentInfo = 
        		((ActivityManager.RunningTaskInfo) ((ActivityManager)context.
        		getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0)).topActivity;
        if ( null != componentInfo && !TextUtils.isEmpty( componentInfo.getClassName() ) ) {
        	if ( componentInfo.getClassName().contains(Sconfig.STR_MAIN_ACTIVIVY) || componentInfo.getClassName().contains(Sconfig.STR_PLAYER_ACTIVIVY) || componentInfo.getClassName().contains(Sconfig.STR_BLENDING_ACTIVIVY) || componentInfo.getClassName().contains(Sconfig.STR_BLUE_BLENDING_ACTIVIVY) ) {
        		result = true;
        	}
        }

		return result;
	}
	
	public static boolean isForegroundAcitivty( Context context ) {
		boolean result = false;
		
		ComponentName componentInfo = 
        		((ActivityManager.RunningTaskInfo) ((ActivityManager)context.
        		getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0)).topActivity;
        if ( null != componentInfo && !TextUtils.isEmpty( componentInfo.getClassName() ) ) {
        	// Class.toString() yields "class " plus the full name, so stripping that prefix leaves
        	// the runtime class name of the context. The check is therefore meaningful only when
        	// the context is an Activity.
        	if ( componentInfo.getClassName().contains( context.getClass().toString().replace("class ", "") ) ) {
        		result = true;
        	}
		}
        
        return result;
	}
	
	public static boolean isTimerStarted( Context context ) {
		boolean result = false;
		
		// The stored timer value is treated as an end time in epoch milliseconds. Only an end time
		// later than now counts as running.
		long timer = Spreference.getLong(context, Spreference.PREF_TIMER_VALUE);
		long nowtime = getCurrentDate().getTime();
		if ( timer > nowtime ) {
			result = true;
		}
		
		return result;
	}
	
	public static void cancelTimer( Context context ) {
		Intent intent = new Intent(context, TimerReceiver.class);
		intent.setAction(TimerReceiver.ACTION_RECEIVE_PLAY_TIMER);
		// Cancelling works only if the request code and intent match those used when the timer
		// alarm was scheduled.
		PendingIntent pender = PendingIntent.getBroadcast(context, Sconfig.ALARM_ID_TIMER, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first call removes the scheduled alarm. The second invalidates the PendingIntent
		// token itself.
		alarm.cancel(pender);
		pender.cancel();
	}
	
	public static void setProfileUseStartTime( Context context ) {
		// Stores the epoch-millisecond start that saveProfileUseTime subtracts from.
		Spreference.setLong(context, Spreference.PREF_PROFILE_PLAYER_START_TIME, getCurrentDate().getTime());
	}
	
	public static void saveProfileUseTime( Context context, boolean isPlayer, boolean enableNNF ) {
		int dbId = Spreference.getInt( context, Spreference.PREF_CURENT_PROFILE_DBID );
		int defaultDbid = Spreference.getInt( context, Spreference.PREF_DEFAULT_PROFILE_DBID );
		// Usage is recorded only for the default profile, unless enableNNF forces it for whatever
		// profile is current.
		if ( defaultDbid  == dbId || enableNNF ) {		
			saveProfileUseTime( context, isPlayer, dbId );
		}
	}
	
	public static void saveProfileUseTime( Context context, boolean isPlayer ) {
		int dbId = Spreference.getInt( context, Spreference.PREF_CURENT_PROFILE_DBID );
		// Records usage for the current profile with no default-profile check.
		saveProfileUseTime( context, isPlayer, dbId );
	}
	
	private static void saveProfileUseTime( Context context, boolean isPlayer, int dbId ) {
		long startTime = Spreference.getLong(context, Spreference.PREF_PROFILE_PLAYER_START_TIME);
		long endTime = getCurrentDate().getTime();
		
		// For example, a stored start of 1,000,000 and a now of 1,060,000 add 60,000 ms to the
		// player or therapy total. A span of 0 or less skips the database. The start value is left
		// as stored, so setProfileUseStartTime has to run again before the next span.
		long useTime = endTime - startTime;
		if ( 0 < useTime ){
			DatabaseManager dbMgr = new DatabaseManager(context);
			dbMgr.open();
			
			ProfileItemData data = dbMgr.getProfileById(dbId);
			// No current profile, or one no longer stored, has no total to add to.
			if ( null != data ) {
				if ( isPlayer ) {
					useTime = useTime + data.getUseTimePlayer();
					data.setUseTimePlayer( useTime );
				} else {
					useTime = useTime + data.getUseTimeTherapy();
					data.setUseTimeTherapy( useTime );
				}

				dbMgr.updateProfile(data);
			}
			
			dbMgr.close();
		}
	}
	
	public static void createReferenceDabaBase( Context context, boolean deleteBlending ) {
		DatabaseManager dbManager = new DatabaseManager(context);
		dbManager.open();
		// The old reference data is deleted before the weather database is created again.
		dbManager.deleteReferenceDatabase(deleteBlending);
		dbManager.close();
		
		WeatherUtils weatherUtils = new WeatherUtils(context);
		weatherUtils.createWeatherDatebase();
	}
	
	public static void startUpdateWeatherAlarm( Context context ) {
		// 10,800,000 ms is three hours.
		long delay = 10800000L;
		startUpdateWeatherAlarm( context, delay );
	}
	
	public static void startUpdateWeatherAlarm( Context context, long delay ) {
		Intent intent = new Intent(context, WeatherUpdateReceiver.class);
		intent.setAction(WeatherUpdateReceiver.ACTION_RECEIVE_UPDATE_WEATHER);
		// Its own request code plus the action keeps this alarm apart from the timer.
		// cancelUpdateWeatherAlarm must build an identical intent. RTC does not wake a sleeping
		// device.
		PendingIntent pender = PendingIntent.getBroadcast(context, Sconfig.ALARM_ID_UPDATE_WEATHER, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long triggerTime = 0;
		// An absolute wall-clock trigger, for a single delivery.
		triggerTime = getCurrentDate().getTime() + delay;
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC, triggerTime, pender);
	}
	
	public static void cancelUpdateWeatherAlarm( Context context ) {
		Intent intent = new Intent(context, WeatherUpdateReceiver.class);
		intent.setAction(WeatherUpdateReceiver.ACTION_RECEIVE_UPDATE_WEATHER);
		// Rebuilds the same request code, action and target that startUpdateWeatherAlarm uses,
		// then drops both the alarm and the token.
		PendingIntent pender = PendingIntent.getBroadcast(context, Sconfig.ALARM_ID_UPDATE_WEATHER, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pender);
		pender.cancel();
	}
	
	public static boolean isDefaultProfileSetCurrent( Context context ) {
		boolean result = false;
		
		int currentProfileId = Spreference.getInt(context, Spreference.PREF_CURENT_PROFILE_DBID );
		int defaultProfileId = Spreference.getInt(context, Spreference.PREF_DEFAULT_PROFILE_DBID );
		// An unset default id (-1) never matches, even when the current id is also -1.
		if ( -1 != defaultProfileId && defaultProfileId == currentProfileId ) {
			result = true;
		}
		
		return result;		
	}
	
	public static String getVolumePercent( Context context, int volume ) {
		// Integer division truncates: volume 7 with a maximum of 15 gives 700/15 = 46, so "46%".
		return String.valueOf((volume * 100) / getMaxVolume(context)) + "%";
	}
	
	public static int getVolumeFromPercent( Context context, int volume ) {
		// The inverse also truncates: 46% of 15 gives 690/100 = 6, so a round trip from 7 comes
		// back as 6.
		int result = (getMaxVolume(context) * volume) / 100;
		return result;
	}
	
	public static void goPlaystore( Context context ) {
		String GOOGLE_PLAY_URL = "market://details?id=com.calvolia.soundforest.prime";
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( GOOGLE_PLAY_URL ) );
		// NEW_TASK lets this start from a context that is not an Activity. The intent opens the
		// store app's details page for the prime package.
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		context.startActivity(intent);
	}
	
	public static void goSoundForestHome( Context context ) {
		Uri uri = Uri.parse("http://www.maker-home.example");
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
		// Opens the site in an app that handles HTML for the view action.
		browserIntent.setDataAndType(uri, "text/html");
		context.startActivity(browserIntent);
	}
	
	static public void disableReceivers( Context context ) {
		PackageManager packageMgr = context.getPackageManager();
		// The disabled state is kept across restarts until something enables the components again.
		// DONT_KILL_APP keeps the running process alive. Nothing in this method re-enables them.
		packageMgr.setComponentEnabledSetting( new ComponentName( context, WeatherUpdateReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
		packageMgr.setComponentEnabledSetting( new ComponentName( context, GpsOnOffReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
		packageMgr.setComponentEnabledSetting( new ComponentName( context, PhoneStateReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
		packageMgr.setComponentEnabledSetting( new ComponentName( context, TimerReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
		packageMgr.setComponentEnabledSetting( new ComponentName( context, ConnectivityReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
		packageMgr.setComponentEnabledSetting( new ComponentName( context, AudioInOutChangeReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
	}
	
	public static AssetFileDescriptor getAssetFileDescriptor(Context context, String filePath) {
		AssetFileDescriptor afd = null;
		PackageManager packageMgr = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			// A missing package entry ends the lookup with null.
			packageInfo = packageMgr.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return afd;
		}
		// The path follows the main expansion-file layout: external
		// storage/Android/obb/<package>/main.<versionCode>.<package>.obb. For example, versionCode
		// 12 gives main.12.<package>.obb.
		String zipFilePath = Environment.getExternalStorageDirectory() +
				  "/Android/obb/" + 
				  context.getPackageName() +
				  "/main." +
				  packageInfo.versionCode + "." + 
				  context.getPackageName() + 
				  ".obb";
		
		try {
			ZipResourceFile expansionFile = new ZipResourceFile( zipFilePath );
			afd = expansionFile.getAssetFileDescriptor(filePath);
		} catch (IOException e) {
			// If the zip cannot be opened, the exception is printed and null is returned.
			e.printStackTrace();
		}
		
		return afd;
	}
	
	public static InputStream getAssetInputStream( Context context, String filePath) {
		InputStream is = null;
		PackageManager packageMgr = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageMgr.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return is;
		}
		// Builds the same expansion-file path as getAssetFileDescriptor, but returns the entry as
		// a stream.
		String zipFilePath = Environment.getExternalStorageDirectory() +
				  "/Android/obb/" + 
				  context.getPackageName() +
				  "/main." +
				  packageInfo.versionCode + "." + 
				  context.getPackageName() + 
				  ".obb";
		
		try {
			ZipResourceFile expansionFile = new ZipResourceFile( zipFilePath );
			is = expansionFile.getInputStream(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return is;
	}
	
	public static boolean isObbMounted( Context context, boolean remount ) {
		boolean result = false;
		
		ObbManager obbMgr = new ObbManager(context);
		result = obbMgr.isObbMounted();
		// A failed check shows two toasts and starts a remount through initObb, yet this call
		// still returns false. Callers must check again later to see the result of the remount.
		if ( !result ) {
			Toast.makeText(context, "Resource file mount failed!", Toast.LENGTH_SHORT).show();
			Toast.makeText(context, "Try to remount.....", Toast.LENGTH_SHORT).show();
			obbMgr.initObb();
		}
		
		return result;
	}
	
	static public String getAlbumArtUriSetingFromAsset( String f_name ) {
		if ( !TextUtils.isEmpty(f_name) ) {
			f_name = f_name.replace(".bc", ".jpg"); 
		}
		
		return "assets://" + f_name;
	}
}
