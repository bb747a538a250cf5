/*
 * Wraps one private SharedPreferences file with static typed setters and getters, and defines the
 * key names and stored values that callers pass to them. Every call looks the file up again
 * through the given Context, so the class keeps no state of its own. Writes go through apply(),
 * which updates the in-memory values at once and writes to disk in the background. For a missing
 * key the getters return fixed defaults (false, -1, -1L or an empty string), so hasKeyValue is the
 * only way to tell a stored default from an absent key. Values written with a Base64 setter are
 * stored as encoded strings and must be read back with the matching Base64 getter.
 */
package com.calvolia.soundforest.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

public class Spreference {

    /**
     * Name of the single preferences file that every method here uses, except the getBoolean
     * overload that takes a file name.
     */
    private static final String  APP_PREFERENCE         = "SoundForest_PREFERENCE";

    /**
     * The loop modes are 0 to 2, and none of them equals INVALID (-1). A getInt result of -1 for a
     * key that holds one of them therefore means no mode was ever stored.
     */
    public static final int      VALUE_PALYER_LOOP_NONE = 0;
    public static final int      VALUE_PALYER_LOOP_ALL  = 1;
    public static final int      VALUE_PALYER_LOOP_ONE  = 2;

    /**
     * Default that getInt returns when the key is absent.
     */
    public static final int      INVALID                                = -1;

    /**
     * Shares -1 with INVALID, so getInt on a step key that was never written reads as "not
     * started".
     */
    public static final int      STARTUP_STEP_NOT_START                 = -1;
    public static final int      STARTUP_STEP_LOCATION                  = 1;
    public static final int      STARTUP_STEP_BIRTHDAY                  = 2;
    public static final int      STARTUP_STEP_PROFILE                   = 3;
    public static final int      STARTUP_STEP_DONE                      = 3;

    public static final String   PREF_PROFILE_PLAYER_START_TIME         = "player_start_time";
    public static final String   PREF_PLAYER_SHFFLE                     = "player_shuffle";
    public static final String   PREF_PLAYER_LOOP                       = "player_loop";

    public static final String   PREF_STARTUP_STEP                      = "startup_step";
    public static final String   PREF_PREV_STARTUP_STEP                 = "prev_startup_step";
    
    public static final String   PREF_EXIST_BLENDING_DB                 ="exist_bleding_db";
    public static final String   PREF_EXIST_DEFAULT_DB                  = "exist_default_db";
    public static final String   PREF_EXIST_DEFAULT_PROFILE             = "exist_default_profile";
    public static final String   PREF_EXIST_BLENDING_ITEM_DB            = "exist_blending_item_db";
    public static final String   PREF_MIGRATE_MYBLENDING_DB             = "migrate_myblending_db";
    
    public static final String   PREF_DEFAULT_PROFILE_DBID              = "default_profile_dbid";
    public static final String   PREF_CURENT_PROFILE_DBID               = "current_profile_dbid";
    public static final String   PREF_TODAY_BLENDING_DB_ID              = "today_blending_db_id";
    public static final String   PREF_BIRTHDAY                          = "birthday";

    public static final String   PREF_LAST_PLAYLIST                     = "last_play_list";
    public static final String   PREF_LAST_PLAYLIST_INDEX               = "last_play_index";
    public static final String   PREF_BLENDING_DATE                     = "blending_date";
    public static final String   PREF_BIRTHDAY_PROMOTION_DATE           = "birthday_promotion_date";
    public static final String   PREF_GPS_PROMOTION_DATE                = "gps_promotion_date";
    public static final String   PREF_USER_GPS_PROMOTION_DATE           = "user_gps_promotion_date";

    public static final String   PREF_GPS_LATITUDE                      = "gps_latitude";
    public static final String   PREF_GPS_LONGITUDE                     = "gps_longitude";

    public static final String   PREF_WEATHER_TEMPERATURE               = "weather_temperature";
    public static final String   PREF_WEATHER_CODE                      = "weather_code";
    public static final String   PREF_WWO_WEATHER_CODE                  = "wwo_weather_code";
    public static final String   PREF_WEATHER_DESC                      = "weather_description";
    public static final String   PREF_SEASON_CODE                       = "season_code";

    public static final String   PREF_PLAYER_VOLUME                     = "player_volume";
    public static final String   PREF_WALLPAPER                         = "wallpepr";
    public static final String   PREF_ST_SEQUENCE_PLAY                  = "soundtherapy_sequnce_play";
    public static final String   PREF_CHECK_TERMS                       = "check_terms";
    public static final String   PREF_TIMER_VALUE                       = "timer_value";
    public static final String   PREF_PLAYER_EXIT_ALARM                 = "player_exit_alalrm";

    public static final String   PREF_GRIDVIEW_WIDTH                    = "gridview_width";
    public static final String   PREF_OBB_VERSION                       = "obb_version";
    public static final String   PREF_ODD_FILE_PATH                     = "obb_file_path";
    
  //for guide
    public static final String   PREF_IS_SHOW_GUIDE                      = "is_show_guide";

    public static final String   PREF_LOCATION_LATITUDE                = "location_latitude";
    public static final String   PREF_LOCATION_LONGITUDE               = "location_longitude";
    public static final String   PREF_LOCATION_CITY               		= "location_city";
    public static final String   PREF_LOCATION_ZIPCODE               	= "location_zipcode";
    public static final String   PREF_USE_GPS_LOCATION                   = "use_gps_locaiton";
    
    
    /**
     * Reports whether the key exists. This is needed because getInt yields -1 both for a stored -1
     * and for no entry at all, and getBoolean yields false in both cases too.
     */
    public synchronized static boolean hasKeyValue(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        return pref.contains(key);
    }

    /**
     * Logs the key and value, then queues the write with apply(). Later getters in this process
     * see the new value immediately, but it may reach disk only after this method returns.
     */
    public synchronized static void setBoolean(Context context, String key, boolean value) {
        Slog.d("+ SharedPreferene set( " + key + ", " + value + ")");
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Same write path as setBoolean, but not declared synchronized, so it does not take the class
     * lock that the other accessors share.
     */
    public static void setInt(Context context, String key, int value) {
        Slog.d("+ SharedPreferene set( " + key + ", " + value + ")");
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public synchronized static void setLong(Context context, String key, long value) {
        Slog.d("+ SharedPreferene set( " + key + ", " + value + ")");
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Stores the decimal text of the value after passing it through Base64Util, not a long. For
     * example, 42 becomes the text "42" before encoding. Read it back only with getBase64Long,
     * because getLong on this key would find a string rather than a long.
     */
    public synchronized static void setBase64Long(Context context, String key, long value) {
        Slog.d("+ SharedPreferene set( " + key + ", " + value + ")");
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String str = String.valueOf(value);
        str = Base64Util.base64EncodeingToString(str);
        editor.putString(key, str);
        editor.apply();
    }

    public synchronized static void setString(Context context, String key, String value) {
        Slog.d("+ SharedPreferene set( " + key + ", " + value + ")");
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Encodes the value with Base64Util before storing it; the log line shows the unencoded value.
     */
    public synchronized static void setBase64String(Context context, String key, String value) {
        Slog.d("+ SharedPreferene set( " + key + ", " + value + ")");
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, Base64Util.base64EncodeingToString(value));
        editor.apply();
    }

    /**
     * Reads from this class's own file through the overload below and returns false for a missing
     * key.
     */
    public synchronized static boolean getBoolean(Context context, String key) {
        return getBoolean(context,APP_PREFERENCE , key);
    }
    
    /**
     * Lets callers read a boolean from any named preferences file in private mode, not only this
     * class's file.
     */
    public synchronized static boolean getBoolean(Context context,String preferenceName, String key) {
        SharedPreferences pref = context.getSharedPreferences(  preferenceName, Context.MODE_PRIVATE);
        boolean value = pref.getBoolean(key, false);
        return value;
    }

    /**
     * Returns INVALID (-1) when the key is absent.
     */
    public synchronized static int getInt(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        int value = pref.getInt(key, INVALID);
        return value;
    }

    /**
     * Returns -1 when the key is absent, the same default as getBase64Long.
     */
    public synchronized static long getLong(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        long value = pref.getLong(key, -1l);
        return value;
    }

    /**
     * A missing key or empty text yields -1. Otherwise the decoded text is parsed as a decimal
     * long: a value written by setBase64Long with 42 decodes to "42" and returns 42.
     */
    public synchronized static long getBase64Long(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        String str = pref.getString(key, "");
        long value = -1l;
        // If the decoded text is not a decimal number, Long.valueOf throws NumberFormatException
        // to the caller.
        if (!TextUtils.isEmpty(str)) value = Long.valueOf(Base64Util.base64DecodeingToString(str));

        return value;
    }

    /**
     * Returns an empty string when the key is absent.
     */
    public synchronized static String getString(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        String value = pref.getString(key, "");
        return value;
    }

    /**
     * Decodes only non-empty text, so a missing key or a stored empty string comes back as an
     * empty string without going through Base64Util.
     */
    public synchronized static String getBase64String(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE);
        String value = pref.getString(key, "");
        if (!TextUtils.isEmpty(value)) value = Base64Util.base64DecodeingToString(value);
        return value;
    }
    
    /**
     * Unlike the rest of the class, this is an instance method. It deletes every file in the app's
     * shared_prefs directory, not just this class's file. It only removes files on disk and does
     * not touch SharedPreferences objects already loaded in memory.
     */
    public void clearAllSharedPferenceFile(Context context) {
        Slog.d( "clearAllSharedPferenceFile()");

        try {
            // Builds the path from the parent of getFilesDir() plus "/shared_prefs/", the
            // directory where Android keeps preference XML files.
            File sdir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
            // list() returns null if the directory is missing or cannot be read. The loop's length
            // check then throws NullPointerException, which the catch below absorbs, so the method
            // returns quietly.
            String[] sfiles = sdir.list();
            for ( int i = 0; i < sfiles.length; i++) {
                Slog.d( "clearAllSharedPferenceFile() - children[" + i + "] = " + sfiles[i]);
                // The result of delete() is ignored, so a file that fails to delete is passed over
                // without notice.
                new File(sdir, sfiles[i]).delete();
            }
        }
        catch (Exception e) {
            // Any exception ends the loop early, leaving the remaining files in place, and is only
            // printed.
            e.printStackTrace();
        }
    }
}
