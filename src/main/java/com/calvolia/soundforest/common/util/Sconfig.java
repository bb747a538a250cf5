/*
 * Gathers app-wide constants: package names, logging switches, alarm and request/result codes,
 * intent and bundle keys, fragment tags, playlist sentinels and display bit flags, plus one
 * mutable static bitmap. The logging switches are derived from Sbuild.DEBUG, so turning debug off
 * turns them all off together. The bitmap is held in a static field, so the getter and setter of
 * every instance read and write the same slot. Whichever caller sets it last wins, and clearing it
 * through any instance clears it for all.
 */
package com.calvolia.soundforest.common.util;

import android.graphics.Bitmap;
import android.net.Uri;

@SuppressWarnings("deprecation")
public class Sconfig {

	public static final String        APP_PACKAGE_NAME              = "com.calvolia.soundforest.prime";
	public static final String        APP_PACKAGE_NAME_LITE         = "com.calvolia.soundforest.lite";
	
	/**
	 * Unlike its neighbours this is not final, so it can be switched at runtime. It starts out
	 * equal to Sbuild.DEBUG, because ANDing with true leaves that value unchanged.
	 */
	public static boolean             PRINT_LOG                     = Sbuild.DEBUG && true;

	/**
	 * Stays false whatever Sbuild.DEBUG holds, since anything ANDed with false is false.
	 */
	public static final boolean       SAVE_LOG_FILE                 = Sbuild.DEBUG && false;

	public static final int           MAX_BLENDING_ITEMS            = 3;

	/**
	 * Both album-art sentinels are negative and differ from each other. Note that -1 is also the
	 * value of INVALID_ID, so a raw -1 alone does not say which of the two meanings was intended.
	 */
	public final static int           DEFAULT_ALBUMART_ID           = -1;
	public final static int           READ_ALBUMART_FROM_RAW        = -2;
	
	// <AlarmInfo>
	public static final int           ALARM_ID_TIMER                 = 0;
	public static final int           ALARM_ID_UPDATE_WEATHER        = 1;
	public static final int           INVALID_ID                     = -1;
	
	public static final String        ACTION_WEATHER_UPDATE          = "action_weather_update";
	public static final String        ACTION_GPS_UPDATE              = "action_gps_update";
	public static final String        ACTION_CONNECTIVITY_CHANGE     = "action_connectivity_change";
	
	// ACTIVITY : request & result
	public static final int           ACTIVITY_RESULT_NEED_UPDATE_VIEW                      = 1;
	/**
	 * Result codes run from 1 to 13 and then jump to 15; no constant here uses 14. A new code
	 * needs a number not already taken, or the receiver cannot tell the two cases apart.
	 */
	public static final int           ACTIVITY_RESULT_NEED_UPDATE_ADD_VIEW                  = 2;
	public static final int           ACTIVITY_RESULT_NEED_UPDATE_SETTING_VIEW             = 3;
	public static final int           ACTIVITY_RESULT_NEED_UPDATE_BIO_VIEW                = 4;
	public static final int           ACTIVITY_RESULT_NEED_UPDATE_BIO_BLENDING_VIEW        = 5;
	public static final int           ACTIVITY_RESULT_NEED_UPDATE_PROFILE_LIST            = 6;
	public static final int           ACTIVITY_RESULT_NEED_UPDATE_PROFILE_INFO            = 7;
	public static final int           ACTIVITY_RESULT_NEED_UPDATE_PLAYLIST_DETAIL_EDIT_VIEW  = 8;
	public static final int           ACTIVITY_RESULT_NEED_UPDATE_NAME_ADD_VIEW            = 9;
	public static final int           ACTIVITY_RESULT_NEED_GO_MAIN_VIEW                    = 10;
	public static final int           ACTIVITY_RESULT_NEED_FINISH_ACTIVITY                  = 11;
	public static final int           ACTIVITY_RESULT_NEED_TIMER_UI_UPDATE                  = 12;
	public static final int           ACTIVITY_RESULT_NEED_UPDATE_LIST                      = 13;
	public static final int           ACTIVITY_RESULT_NEED_UPLDATE_MY_BLENDING_LIST        = 15;
	
	/**
	 * Request codes reuse the numbers 1 to 4 that the result codes also use, so a number by itself
	 * does not say which set it came from.
	 */
	public static final int           ACTIVITY_REQUEST_NEED_UPDATE_VIEW                     = 1;
	public static final int           ACTIVITY_REQUEST_NEED_GO_MAIN                         = 2;
	public static final int           ACTIVITY_REQUEST_NEED_FINISH_ACTIVITY                  = 3;
	public static final int           ACTIVITY_REQUEST_NEED_UPDATE_LIST                     = 4;
	
	
	public static final String        STR_FROM                      = "from";
	public static final String        STR_INTRO_ACTIVIVY            = "IntroActivity";
	public static final String        STR_MAIN_ACTIVIVY             = "MainActivity";
	public static final String        STR_PLAYER_ACTIVIVY           = "PlayerActivity";
	public static final String        STR_BLUE_BLENDING_ACTIVIVY    = "BlueBlendingListActivity";
	public static final String        STR_BLENDING_ACTIVIVY         =  "BlendingActivity";

	// <fragment tag>

	public static final String        TAG_BOTTOM_BUTTON             = "fragment_bottom_button";
	public static final String        TAG_ADD_PLAYLIST_TAB          = "fragment_add_playlist_tab";
	public static final String        TAG_COMMON_MUSIC_LIST         = "fragment_playlist_detail";
	public static final String        TAG_PROFILE_LIST              = "fragment_profile_list";
	public static final String        TAG_PLAYLIST_GRID_LIST        = "fragment_playlist_grid";

	// playlist tab info
	public static final int           ADD_TAB_ALL_ITEMS             = 1;
	public static final int           ADD_TAB_ALBUM_ITEMS           = 2;
	public static final int           ADD_TAB_ARTIST_ITEMS          = 3;
	public static final int           ADD_TAB_FOLDER_ITEMS          = 4;

	public static final String        TAG_PLAYER                    = "fragment_player";

	// playlist ids
	public static final String        PLAYLIST_ID                   = "playlist_id";
	/**
	 * The three playlist sentinels are negative and distinct (-1, -2, -3), so a comparison or
	 * switch on the id can tell each of them apart.
	 */
	public static final long          PLAYLIST_ID_INVALID           = -1L;
	public static final long          PLAYLIST_ID_ADD               = -2L;
	public static final long          PLAYLIST_ID_SOUND_THERAPY     = -3L;

	public static final String        NETWORK_STATE                 = "network_state";
	public static final String        NETWORK_TYPE                  = "network_type";

	// intent key
	public static final String        START_FROM_PLAYER             = "start_from_player";
	
	public static final String        BUNDLE_data                   = "extra_bundle";
	public static final String        INT_data                      = "extra_int";
	public static final String        LONG_data                     = "extra_long";
	public static final String        BUNDLE_listArray              = "extra_list_array";
	public static final String        BUNDLE_arrayType              = "extra_array_type";
	public static final String        BUNDLE_autoPlay               = "extra_auto_play";
	public static final String        BUNDLE_screenType             = "extra_screen_type";
	public static final String        BUNDLE_dbId                   = "extra_db_id";
	public static final String        BUNDLE_sortType               = "extra_sort_type";
	public static final String        INT_CURRENT_TAB				 = "extra_int_current_tab";
	
	public static final String        BUNDLE_intArray               = "extra_int_array";
	public static final String        BUNDLE_listEmptyString        = "extra_list_empty_string";

	public static final String        BUNDLE_editMode               = "extra_edit_mode";
	public static final String        BUNDLE_listChoiceMode         = "extra_list_choise_mode";
	/**
	 * The choice modes are distinct plain ints, not bit flags, so only one of them applies at a
	 * time.
	 */
	public static final int           LIST_CHOICE_MODE_PRESS        = 1;
	public static final int           LIST_CHOICE_MODE_SINGLE       = 2;
	public static final int           LIST_CHOICE_MODE_MULTIPLE     = 3;

	public static final String        BUNDLE_limitCount             = "extra_limitCount";
	public static final String        BUNDLE_listChanged            = "extra_list_changed";
	
	public static final String BUNDLE_title        				= "extra_title";
	public static final String BUNDLE_resultCode        				= "extra_resultCode";

	// Data type string
	public static final String        DATA_TYPE_PlaylistItemData    = "PlaylistItemData";
	public static final String        DATA_TYPE_MyBlendingItemData  = "MyBlendingItemData";
	public static final String        DATA_TYPE_BlendingItemData    = "BlendingItemData";
	
	// music adapter display flags
	public static final int        	  MUSIC_ADAPTER_SHOW_ALBUMART         = 1;
	/**
	 * Each display flag occupies its own bit (1, 2, 4, 8), so flags combine with | and are tested
	 * with &. For example, title plus time is 2|8 = 10, and 10 & MUSIC_ADAPTER_SHOW_INFO is 0.
	 */
	public static final int        	  MUSIC_ADAPTER_SHOW_TITLE            = 1<<1;
	public static final int        	  MUSIC_ADAPTER_SHOW_INFO             = 1<<2;
	public static final int        	  MUSIC_ADAPTER_SHOW_TIME             = 1<<3;
	
	/**
	 * OR of all four bits, 1|2|4|8 = 15. A new flag must also be ORed in here for SHOW_ALL to
	 * include it.
	 */
	public static final int        	  MUSIC_ADAPTER_SHOW_ALL          = MUSIC_ADAPTER_SHOW_ALBUMART |MUSIC_ADAPTER_SHOW_TITLE|
	                                          													 MUSIC_ADAPTER_SHOW_INFO| MUSIC_ADAPTER_SHOW_TIME;
	
	/**
	 * Parsed once when the class loads and then shared by every user of the constant.
	 */
	public static final Uri ALBUMART_CONTENT_URI = Uri.parse("content://media/external/audio/albumart");
	
	// blur background
	public static Bitmap blurBg;

	/**
	 * Returns the shared static bitmap, which is null until some instance sets it or after
	 * clearBurBg runs.
	 */
	public Bitmap getBurBg() {
		return blurBg;
	}
	
	/**
	 * Drops only this static reference; the bitmap becomes collectable once nothing else holds it.
	 */
	public void clearBurBg() {
		blurBg = null;
	}
	
	/**
	 * Replaces the bitmap for every instance at once. The previous bitmap is only unreferenced
	 * here, not recycled.
	 */
	public void setBurBg(Bitmap value) {
		blurBg = value;
	}
    
}
