package com.calvolia.soundforest.common.util;

import android.content.Context;

import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.WeatherMatchData;

public class WeatherUtils {

    /**
     * The animation types used in column 2 of weatherArray.
     */
    public static final int WEATHER_ANI_SUN     = 1;
    public static final int WEATHER_ANI_CLOUD   = 2;
    public static final int WEATHER_ANI_RAIN    = 3;
    public static final int WEATHER_ANI_SNOW    = 4;
    public static final int WEATHER_ANI_FOG     = 5;
    

    /**
     * Each row holds exactly five entries. Index 0 is the weather code, 1 the icon, 2 the
     * animation type, 3 the background and 4 the last value. createWeatherDatebase reads indexes 0
     * to 4 by position, so a shorter row throws ArrayIndexOutOfBoundsException. Sleet rows use the
     * cloud animation and background, and hail rows the snow ones. Rows are listed in descending
     * code order and are inserted in that order.
     */
    private int[][]  weatherArray = { 
            // code,          weather icon,							animation type,   weather background,       last value
            {    395,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Moderate or heavy snow in area with thunder,   
            {    392,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,16},//Patchy light snow in area with thunder   
            {    389,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,10},//Moderate or heavy rain in area with thunde   
            {    386,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,8},//Patchy light rain in area with thunder   
            {    377,   R.drawable.weather_hail        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,30},//Moderate or heavy showers of ice pellets   
            {    374,   R.drawable.weather_hail        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,30},//Light showers of ice pellets   
            {    371,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Moderate or heavy snow showers   
            {    368,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Light snow showers   
            {    365,   R.drawable.weather_sleet       ,WEATHER_ANI_CLOUD,   R.drawable.bg_cloud_01      ,24},//Moderate or heavy sleet showers   
            {    362,   R.drawable.weather_sleet       ,WEATHER_ANI_CLOUD,   R.drawable.bg_cloud_01      ,24},//Light sleet showers   
            {    359,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,8},//Torrential rain shower   
            {    356,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,8},//Moderate or heavy rain shower   
            {    353,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,10},//Light rain shower   
            {    350,   R.drawable.weather_hail        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,24},//Ice pellets
            {    338,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Heavy snow   
            {    335,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Patchy heavy snow   
            {    332,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Moderate snow   
            {    329,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Patchy moderate snow   
            {    326,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Light snow   
            {    323,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Patchy light snow   
            {    320,   R.drawable.weather_sleet       ,WEATHER_ANI_CLOUD,   R.drawable.bg_cloud_01      ,24},//Moderate or heavy sleet   
            {    317,   R.drawable.weather_sleet       ,WEATHER_ANI_CLOUD,   R.drawable.bg_cloud_01      ,24},//Light sleet   
            {    314,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,24},//Moderate or Heavy freezing rain   
            {    311,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,8},//Light freezing rain   
            {    308,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,8},//Heavy rain   
            {    305,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,8},//Heavy rain at times   
            {    302,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,1},//Moderate rain   
            {    299,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,1},//Moderate rain at times   
            {    296,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,1},//Light rain   
            {    293,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,1},//Patchy light rain   
            {    284,   R.drawable.weather_fog         ,WEATHER_ANI_FOG,   R.drawable.bg_fog_01       ,30},//Heavy freezing drizzle   
            {    281,   R.drawable.weather_fog         ,WEATHER_ANI_FOG,   R.drawable.bg_fog_01       ,20},//Freezing drizzle   
            {    266,   R.drawable.weather_fog         ,WEATHER_ANI_FOG,   R.drawable.bg_fog_01       ,4},//Light drizzle   
            {    263,   R.drawable.weather_cloud       ,WEATHER_ANI_CLOUD,   R.drawable.bg_cloud_01      ,12},//Patchy light drizzle   
            {    260,   R.drawable.weather_fog         ,WEATHER_ANI_FOG,   R.drawable.bg_fog_01       ,20},//Freezing fog   
            {    248,   R.drawable.weather_fog         ,WEATHER_ANI_FOG,   R.drawable.bg_fog_01        ,4},//Fog   
            {    230,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Blizzard   
            {    227,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Blowing snow  
            {    200,   R.drawable.weather_cloud       ,WEATHER_ANI_CLOUD,   R.drawable.bg_cloud_01      ,12},//Thundery outbreaks in nearby   
            {    185,   R.drawable.weather_cloud       ,WEATHER_ANI_CLOUD,   R.drawable.bg_cloud_01      ,20},//Patchy freezing drizzle nearby   
            {    182,   R.drawable.weather_sleet       ,WEATHER_ANI_CLOUD,   R.drawable.bg_cloud_01      ,24},//Patchy sleet nearby   
            {    179,   R.drawable.weather_snow        ,WEATHER_ANI_SNOW,   R.drawable.bg_snow_01       ,18},//Patchy snow nearb   
            {    176,   R.drawable.weather_rain        ,WEATHER_ANI_RAIN,   R.drawable.bg_rain_01       ,8},//Patchy rain nearb   
            {    143,   R.drawable.weather_fog         ,WEATHER_ANI_FOG,   R.drawable.bg_fog_01        ,4},//Mist   
            {    122,   R.drawable.weather_cloud       ,WEATHER_ANI_CLOUD,   R.drawable.bg_cloud_01     ,2},//Overcast   
            {    119,   R.drawable.weather_cloud       ,WEATHER_ANI_CLOUD,   R.drawable.bg_cloud_01     ,2},//Cloudy   
            {    116,   R.drawable.weather_sun         ,WEATHER_ANI_SUN,   R.drawable.bg_sun_01        ,1},//Partly Cloudy   
            {    113,   R.drawable.weather_sun         ,WEATHER_ANI_SUN,   R.drawable.bg_sun_01        ,1},//Clear/Sunny 
    };
    
    private Context context;
    
   
    
    /**
     * The context is kept for creating a DatabaseManager on each createWeatherDatebase call.
     */
    public WeatherUtils(Context context) {
        this.context = context;
    }
    
    /**
     * Opens the database, inserts one WeatherMatchData per table row (48 rows) and closes it
     * again. Nothing here checks for existing rows, so every call issues all 48 inserts again.
     */
    public void createWeatherDatebase() {
        
        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.open();
        
        for (int i = 0; i < weatherArray.length; i++) {
            
            WeatherMatchData data = new WeatherMatchData();
            // The arguments follow the column order of the table, so reordering the columns
            // changes what setData receives.
            data.setData(weatherArray[i][0], weatherArray[i][1], weatherArray[i][2], weatherArray[i][3],weatherArray[i][4]);
            
            dbManager.insertWeatherInfo(data);
        }
        
        // close is reached only after every row has been inserted.
        dbManager.close();
    }
    
    
}
