/*
 * Builds the daily sound blending by mapping biorhythm readings and the stored weather code to
 * query filters, asking the database for recommended items and saving the first three as one
 * blending row. getTodaysBlending returns that row while the stored date string matches today and
 * recommends afresh otherwise. recommendTodaysBlending writes the row, its id and the date back to
 * preferences. Each database method opens its own DatabaseManager and closes it before returning.
 * Static helpers pick a genre icon by exact name and a season flag by month.
 */
package com.calvolia.soundforest.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.calvolia.soundforest.common.util.BioRythmUtils;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.model.MyBlendingItemData;

import java.util.ArrayList;
import java.util.Date;

public class BlendingManager {

    /**
     * Bio, season, weather and genre codes are bit flags, and each ALL value is the union of its
     * single flags: BIO 1|2|4 = 7, SEASON 1|2|4|8 = 15, WEATHER 1|2|4|8|16 = 31, GENRE 1|2|4|8 =
     * 15. GENRE_MUSIC 7 is therapy|sleep|heeling.
     */
    public static final int BIO_ALL = 7;
    public static final int BIO_LOW = 1;
    public static final int BIO_MED = 2;
    public static final int BIO_HIGHT = 4;
    public static final int SEASON_ALL = 0x0F;
    public static final int WEATHER_ALL = 31;
    public final static int WETHER_FOG = 4;
    public static final int GENRE_NONE = 0;
    public static final int GENRE_THERAPY = 1;
    public static final int GENRE_SLEEP = 2;
    public static final int GENRE_HEELING = 4;
    public static final int WETHER_SUNNY = 1;
    public static final int WETHER_CLOUDY = 2;
    public static final int GENRE_MUSIC = 7;
    public static final int GENRE_NATURE = 8;
    public static final int WETHER_RAIN = 8;
    public static final int GENRE_ALL = 15;

    public static final int SEASON_SPRING = 1;
    public static final int SEASON_SUMMER = 2;
    public static final int SEASON_FALL = 4;
    public static final int SEASON_WINTER = 8;
    public static final int WETHER_SNOW = 16;

    public static final String STRING_HEELING = "힐링뮤직%";
    public static final String STRING_HEELING_01 = "힐링뮤직t1";
    public static final String STRING_HEELING_02 = "힐링뮤직t2";
    public static final String STRING_HEELING_03 = "힐링뮤직t3";
    public static final String STRING_NATURE = "자연의 소리";
    public static final String STRING_DAILY_LIFE = "일상의 소리";
    public static final String STRING_NOISE = "노이즈";
    /**
     * WILD_VALUE is passed to the recommendation query for a missing weather code and for season;
     * BIO_INVALID is the raw reading that getBioValue maps to BIO_ALL.
     */
    public static final int WILD_VALUE = 255;
    public static final int BIO_INVALID = -200;
    public static final int BIO_LOW_CRITERIA = 39;
    public static final int BIO_HIGHT_CRITERIA = 80;


    /**
     * Opens a DatabaseManager just for this read and closes it before returning all blending
     * items.
     */
    public ArrayList<BlendingItemData> getSoundTherapyList(Context context) {
        ArrayList<BlendingItemData> mdataList = new ArrayList<BlendingItemData>();
        DatabaseManager blendingWrapper = new DatabaseManager(context);
        blendingWrapper.open();
        mdataList = blendingWrapper.getAllBlendingItems();
        blendingWrapper.close();

        return mdataList;
    }

    /**
     * Gets the blending list without album art images.
     */
    public ArrayList<BlendingItemData> getTodaysBlendingListNoAlbumart(Context ctx, MyBlendingItemData blendingItemData) {
        ArrayList<BlendingItemData> list = new ArrayList<BlendingItemData>();
        DatabaseManager blendingWrapper = new DatabaseManager(ctx);

        blendingWrapper.open();

        // Looks up items in slot order 1, 2, 3 and skips slots whose file name is null or empty,
        // so the list holds zero to three entries.
        String filename = blendingItemData.getItem01();
        if(!TextUtils.isEmpty(filename)) {
            BlendingItemData item01 = new BlendingItemData();
            item01 = blendingWrapper.getBlendingItemByFileName(filename);
            list.add(item01);
        }

        filename = blendingItemData.getItem02();
        if(!TextUtils.isEmpty(filename)) {
            BlendingItemData item02 = new BlendingItemData();
            item02 = blendingWrapper.getBlendingItemByFileName(filename);
            list.add(item02);
        }

        filename = blendingItemData.getItem03();
        if(!TextUtils.isEmpty(filename)) {
            BlendingItemData item03 = new BlendingItemData();
            item03 = blendingWrapper.getBlendingItemByFileName(filename);
            list.add(item03);
        }

        blendingWrapper.close();

        return list;
    }


    /**
     * Maps a raw biorhythm reading to one band flag: BIO_INVALID gives BIO_ALL (7), 39 or less
     * gives BIO_LOW (1), 80 or more gives BIO_HIGHT (4), and 40 to 79 gives BIO_MED (2). The
     * invalid check comes first because -200 would otherwise fall into the low band; for example
     * 39 maps to 1, 40 to 2 and 80 to 4.
     */
    private int getBioValue(int emotion) {
        int result;
        if(BIO_INVALID == emotion) {
            result = BlendingManager.BIO_ALL; // ALL
        } else if(BIO_LOW_CRITERIA >= emotion) {
            result = BlendingManager.BIO_LOW; // Low
        }else if(BIO_HIGHT_CRITERIA <= emotion) {
            result = BlendingManager.BIO_HIGHT; // Hight
        } else {
            result = BlendingManager.BIO_MED; // Medium
        }
        return result;
    }

    /**
     * Returns the stored blending for the same day, or recommends a new one.
     */
    public MyBlendingItemData getTodaysBlending(Context context) {
        MyBlendingItemData myBlendingData = null;

        Date today = CommonUtils.getCurrentDate();
        String strBlendingDate = Spreference.getString(context, Spreference.PREF_BLENDING_DATE);
        String strNowday = CommonUtils.getMilliseconsToDateString(context, today.getTime());

        // Both date strings come from the same formatter, so equal strings mean the stored
        // blending was made today; any mismatch, including no stored date, leads to a new
        // recommendation.
        if (strNowday.equals(strBlendingDate)) {
            boolean bNewList = true;
            int nTodayId = Spreference.getInt(context, Spreference.PREF_TODAY_BLENDING_DB_ID);
            // -1 means no row id is stored; a stored id whose row can no longer be loaded also
            // falls through to a new recommendation.
            if(-1 != nTodayId){
                // load
                DatabaseManager dbMgr = new DatabaseManager(context);
                dbMgr.open();
                myBlendingData = dbMgr.getBlueBlendingItemById(nTodayId);
                dbMgr.close();
                if (null != myBlendingData) {
                    bNewList = false;
                }
            }
            if (bNewList) {
                myBlendingData = recommendTodaysBlending(context, today);
            }
        } else {
            myBlendingData = recommendTodaysBlending(context, today);
        }

        return myBlendingData;
    }

    public MyBlendingItemData recommendTodaysBlending(Context context, Date today) {
        BioRythmUtils bioMgr = new BioRythmUtils(context);
        MyBlendingItemData blendingData = new MyBlendingItemData();

        int nWeather = Spreference.getInt(context, Spreference.PREF_WEATHER_CODE);
        int nEmotion = getBioValue((int)bioMgr.getEmotion());
        int nIntelligence = getBioValue((int)bioMgr.getIntelligence());

        // A weather code of -1 becomes WILD_VALUE, and season is always WILD_VALUE here, so
        // getSeasonCode plays no part in the query.
        if (nWeather == -1) {nWeather = WILD_VALUE;}
        int nSeason = WILD_VALUE;
        if (nEmotion == BIO_INVALID) nEmotion = WILD_VALUE;
        if (nIntelligence == BIO_INVALID) nIntelligence = WILD_VALUE;

        ArrayList<BlendingItemData> therapyData = new ArrayList<BlendingItemData>();
        DatabaseManager blendingWrapper = new DatabaseManager(context);
        blendingWrapper.open();
        therapyData = blendingWrapper.getRecommendTherapyList(nWeather, nSeason, nEmotion, nIntelligence);
        // A non-null result must hold at least three items, since the first three file names and
        // preferred volumes fill the blending's three slots.
        if(null != therapyData) {
            String name = context.getResources().getString(R.string.today_blending);
            blendingData.setData(0,
                    name,
                    therapyData.get(0).getFileName(),
                    therapyData.get(1).getFileName(),
                    therapyData.get(2).getFileName(),
                    therapyData.get(0).getPrefVolume(),
                    therapyData.get(1).getPrefVolume(),
                    therapyData.get(2).getPrefVolume());
            long nDBId = -1;
            int nTodayId = Spreference.getInt(context, Spreference.PREF_TODAY_BLENDING_DB_ID);
            // With a stored id the same row is updated each day instead of adding a new one; on
            // the first run the row is inserted and its id is read back by name and saved.
            if(-1 != nTodayId){
                // save
                blendingData.setId(nTodayId);
                blendingWrapper.updateBlueBlendingItem(blendingData);
                nDBId = nTodayId;
            } else {
                // insert
                blendingWrapper.insertBlueBlendingItem(blendingData);
                nDBId = blendingWrapper.getBlueBendingItemByName(blendingData.getName()).getId();
                Spreference.setInt(context, Spreference.PREF_TODAY_BLENDING_DB_ID, (int)nDBId);
            }

            // The date is saved only once a row id is known, so a later getTodaysBlending call on
            // the same day loads this row instead of recommending again.
            if (-1 != nDBId) {
                Spreference.setString(context, Spreference.PREF_BLENDING_DATE, CommonUtils.getMilliseconsToDateString(context, today.getTime()));
            }
        } else {
            blendingData = null;
        }

        blendingWrapper.close();
        return blendingData;
    }

    // to distinguish genres by icon
    public static int getGenreIcon(String name) {
        // Names are matched exactly, so any other name, null, or the STRING_HEELING pattern itself
        // gets this default icon.
        int iconType = R.drawable.icon_genre_03;

        if (STRING_HEELING_01.equals(name)) {
            iconType = R.drawable.icon_genre_03_t1;
        } else if (STRING_HEELING_02.equals(name)) {
            iconType = R.drawable.icon_genre_03_t2;
        } else if (STRING_HEELING_03.equals(name)) {
            iconType = R.drawable.icon_genre_03_t3;
        } else if (STRING_NATURE.equals(name)) {
            iconType = R.drawable.icon_genre_02;
        } else if (STRING_DAILY_LIFE.equals(name)) {
            iconType = R.drawable.icon_genre_01;
        } else if (STRING_NOISE.equals(name)) {
            iconType = R.drawable.icon_genre_04;
        }

        return iconType;
    }

    public static int getSeasonCode()  {
        Date today = CommonUtils.getCurrentDate();
        int m = CommonUtils.getMonth(today);
        int flagSeason = 0;

        // Ranges follow the month numbering in the comments: 3–5 is spring, 6–8 summer, 9–11 fall,
        // and every other value, such as 12, 1 or 2, falls to winter; month 11, for example, gives
        // SEASON_FALL (4).
        if ( 3 <= m && 5 >= m) { // 3,4,5
            flagSeason = SEASON_SPRING;
        } else if ( 6 <= m && 8 >= m ) { // 6,7,8
            flagSeason = SEASON_SUMMER;
        } else if ( 9 <= m && 11 >= m ) { // 9,10,11
            flagSeason = SEASON_FALL;
        } else  {
            flagSeason = SEASON_WINTER;
        }

        return flagSeason;
    }

}
