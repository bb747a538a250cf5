/*
 * Drives the home screen: it shows the current weather (background, icon, animation, temperature,
 * city, GPS icon), today's blending with a play button, the active profile and biorhythm values.
 * onCreate fills every section, may show prompt dialogs, then registers three broadcast receivers
 * that onDestroy unregisters. Weather broadcasts redraw at once in the foreground; otherwise they
 * set updateScreenOnResume, which onResume consumes. Playback goes through the BasePlayActivity
 * overrides, which pass today's track list and playlistDbId to AudioTrackTaskManager and then
 * refresh the play button from the inherited isStarted and isPause flags. Settings screens opened
 * with ACTIVITY_REQUEST_NEED_UPDATE_VIEW trigger partial redraws in onActivityResult.
 */
package com.calvolia.soundforest.ui;

import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.BlendingManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.manager.IndicatorManager;
import com.calvolia.soundforest.common.manager.ObbManager;
import com.calvolia.soundforest.common.util.BioRythmUtils;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.common.util.WeatherUtils;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.AudioTrackData;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.model.MyBlendingItemData;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.model.WeatherMatchData;
import com.calvolia.soundforest.receiver.AudioInOutChangeReceiver;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.AnimationCloudFragment;
import com.calvolia.soundforest.ui.fragment.AnimationFogFragment;
import com.calvolia.soundforest.ui.fragment.AnimationRainFragment;
import com.calvolia.soundforest.ui.fragment.AnimationSnowFragment;
import com.calvolia.soundforest.ui.fragment.AnimationSunFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MainActivity extends BasePlayActivity {


    /**
     * Dialogs are kept in fields so their click listeners can dismiss them; each show method
     * replaces the previous instance.
     */
    private CommonDialog appExitDialog;
    private CommonDialog commonDialog;
    private CommonDialog needBirthdayDialog;
    /**
     * Stays null until setTodayBlendingInformation finds a blending with a first item. Until then
     * updatePlaybackButton does nothing.
     */
    private ImageView btnPlayback;
    private CommonDialog needGpsOnDialog;
    private CommonDialog needUserGpsDialog;
    /**
     * Rebuilt from blendingList on each blending refresh. startPlay hands it to the player only
     * when nothing is started yet.
     */
    private ArrayList<AudioTrackData> playerTrackData = new ArrayList<AudioTrackData>();
    private ArrayList<BlendingItemData> blendingList = new ArrayList<BlendingItemData> ();
    /**
     * -1 until a today's blending is found. It is kept, not reset, when a later lookup returns
     * null.
     */
    private int playlistDbId = -1;
    /**
     * Set by a weather broadcast that arrives while the activity is not in the foreground, so the
     * redraw happens on the next onResume.
     */
    private boolean updateScreenOnResume = false;

    /**
     * Redraws in place only when in the foreground. The blending refresh is skipped while the
     * widget player plays, because it clears and rebuilds playerTrackData and playlistDbId under
     * the running playback.
     */
    private BroadcastReceiver weatherUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            boolean isForeground = CommonUtils.isForegroundAcitivty(MainActivity.this);
            if (isForeground) {
                setWeatherInformation();
                if (!AudioTrackTaskManager.isWidgetPlayerPlaying())
                    setTodayBlendingInformation();
            } else {
                updateScreenOnResume = true;
            }
        }
    };

    /**
     * Once GPS is on, it cancels any pending weather alarm before scheduling a new one 2000 ms
     * out, so only one refresh is queued. The icon updates whether GPS is on or off.
     */
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (CommonUtils.isGpsEnabled(context)) {
                CommonUtils.cancelUpdateWeatherAlarm(context);
                CommonUtils.startUpdateWeatherAlarm(context, 2000L);
            }
            updateGpsIcon();
        }
    };

    /**
     * Built with this activity as its argument; it receives headset plug and Bluetooth ACL
     * disconnect broadcasts through the filter set up in onCreate.
     */
    private BroadcastReceiver audioInOutChangeReceiver = new AudioInOutChangeReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every section is drawn before showFunctionPromotionPopup, so its dialogs and the guide
        // screen open over a filled screen.
        setWeatherInformation();
        setTodayBlendingInformation();
        setProfileInformation();
        setBioInformation();
        setSettingButton();
        showFunctionPromotionPopup();

        IntentFilter filterWeatherUpdate = new IntentFilter(Sconfig.ACTION_WEATHER_UPDATE);
        registerReceiver(weatherUpdateReceiver, filterWeatherUpdate);

        IntentFilter filterGpsUpdate = new IntentFilter(Sconfig.ACTION_GPS_UPDATE);
        registerReceiver(gpsUpdateReceiver, filterGpsUpdate);

        // Headset plug and Bluetooth disconnect share one filter, so both output changes reach the
        // same receiver.
        IntentFilter filterChangeOutput = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filterChangeOutput.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(audioInOutChangeReceiver, filterChangeOutput);

        // Cancelled again in onDestroy.
        IndicatorManager.notifyAppStartNotification(this);
    }

    /**
     * Ends all playback and resets the shared player state, timer, stored timer value and weather
     * alarm, so nothing keeps running after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        Slog.i("Main", "onDestroy()");

        IndicatorManager.cancelAppStartNotification(this);

        AudioTrackTaskManager.stopAll();
        AudioTrackTaskManager.setCurrentPlayer(AudioTrackData.PLAYER_NONE);
        isPause = false;
        isStarted = false;
        CommonUtils.cancelTimer(this);
        Spreference.setLong(this, Spreference.PREF_TIMER_VALUE, 0L);
        ImageLoader.getInstance().stop();
        CommonUtils.cancelUpdateWeatherAlarm(this);

        // Each receiver is unregistered exactly once, matching the three registrations in
        // onCreate; unregistering one that is not registered throws IllegalArgumentException.
        unregisterReceiver(weatherUpdateReceiver);
        unregisterReceiver(gpsUpdateReceiver);
        unregisterReceiver(audioInOutChangeReceiver);

        // Unmounting the OBB happens after playback stops, so no track is still reading from it.
        ObbManager obbManager = new ObbManager(this);
        obbManager.unmountObbFile();

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Slog.i("Main", "onStop()");
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; only the Yes button of the exit dialog calls finish.
        showAppExitAlertPopup();
    }

    @Override
    protected void onPause() {
        Slog.i("Main", "onPause()");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Slog.i("Main", "onResume()");

        // Applies a weather redraw that was deferred while the activity was in the background.
        if (updateScreenOnResume) {
            updateScreenOnResume = false;
            setWeatherInformation();
            setTodayBlendingInformation();
        }

        // Playback may have changed while the screen was hidden, for example through a timer stop,
        // so the flag is reread from the manager. A running player also clears isPause.
        isStarted = AudioTrackTaskManager.isPlaying();

        if (isStarted) {
            isPause = false;
        }

        updatePlaybackButton();
    }

    @Override
    public void startPlay() {
        // A fresh start loads today's tracks. A resumed session keeps the list the manager already
        // holds.
        if (!isStarted) {
            setAudioTrackList(this, playerTrackData);
        }

        // Context and playlist id must reach the manager before super.startPlay runs.
        AudioTrackTaskManager.setPlayerContext(this);
        AudioTrackTaskManager.setPlaylistDbId(playlistDbId);
        super.startPlay();
        updatePlaybackButton();
    }

    @Override
    public void pausePlay() {
        super.pausePlay();
        updatePlaybackButton();
    }

    @Override
    public void restartPlay() {
        // The id is set again because a blending refresh may have changed it since playback began.
        AudioTrackTaskManager.setPlaylistDbId(playlistDbId);
        super.restartPlay();
        updatePlaybackButton();
    }

    @Override
    public void stopPlay() {
        // Stores the manager's current list back through setAudioTrackList before stopping, so the
        // list that was playing is the one kept.
        ArrayList<AudioTrackData> currentPlayerTrackData = AudioTrackTaskManager.getAudioTrackList();
        setAudioTrackList(this, currentPlayerTrackData);
        super.stopPlay();
        updatePlaybackButton();
    }

    @Override
    public void stopPlayerFromTimerService() {
        super.stopPlayerFromTimerService();
        updatePlaybackButton();
    }

    private void setSettingButton() {
        CommonUtils utils = new CommonUtils();
        // Enlarges the setting icon's touch area by 40 on each side, making it easier to hit than
        // its drawn size.
        utils.expandTouchableArea(findViewById(R.id.menu_setting), 40);
    }

    private void setWeatherInformation() {

        View body = findViewById(R.id.body_view);

        // -1 means no stored weather code, so no database lookup is made and the default look
        // below is used.
        int wCode = Spreference.getInt(this, Spreference.PREF_WWO_WEATHER_CODE);
        WeatherMatchData data = null;
        if (-1 != wCode) {
            DatabaseManager dbMgr = new DatabaseManager(this);
            dbMgr.open();
            data = dbMgr.getWeatherInfoByWeatherCode(wCode);
            dbMgr.close();
        }
        if (data == null) {
            // No match: the default background, default icon and a "-" temperature.
            CommonUtils.setBackground(this, body);
            ((ImageView) findViewById(R.id.wether_icon)).setBackgroundResource(R.drawable.bi_main);
            ((TextView) findViewById(R.id.temperature)).setText("-");
        } else {
            // The blending code and wallpaper are written only when the background changes, so
            // both prefs always come from the same match row.
            if (data.getWeatherBg() != Spreference.getInt(this, Spreference.PREF_WALLPAPER)) {
                Spreference.setInt(this, Spreference.PREF_WEATHER_CODE, data.getBlendingCode());
                Spreference.setInt(this, Spreference.PREF_WALLPAPER, data.getWeatherBg());
            }

            body.setBackgroundResource(data.getWeatherBg());
            ((ImageView) findViewById(R.id.wether_icon)).setBackgroundResource(data.getWeatherIcon());
            setAnimationFragment(data.getWeatherAni());
            // A stored value of -1 means the temperature is unknown, and the text is left as it
            // was.
            int temperature = Spreference.getInt(this, Spreference.PREF_WEATHER_TEMPERATURE);
            if (temperature != -1) {
                ((TextView) findViewById(R.id.temperature)).setText(String.format(getString(R.string.today_temperature), temperature));
            }
        }

        String strCity = Spreference.getString(this, Spreference.PREF_LOCATION_CITY);
        // An empty or null city clears the label instead of leaving an older name.
        if (TextUtils.isEmpty(strCity)) {
            ((TextView) findViewById(R.id.country)).setText("");
        } else {
            ((TextView) findViewById(R.id.country)).setText(strCity);
        }
        // Runs on every weather redraw so the GPS icon matches the current setting.
        updateGpsIcon();
    }

    private void updateGpsIcon() {
        // Hidden when GPS location is not used. When it is used, the selected state shows whether
        // the GPS provider is enabled.
        ImageView gpsIcon = (ImageView)findViewById(R.id.gps_icon);
        boolean isUseGps = Spreference.getBoolean(this, Spreference.PREF_USE_GPS_LOCATION);
        if (isUseGps) {
            boolean bGpsOn = CommonUtils.isGpsEnabled(this);
            gpsIcon.setVisibility(View.VISIBLE);
            gpsIcon.setSelected(bGpsOn);
        } else {
            gpsIcon.setVisibility(View.GONE);
        }
    }
    /**
     * Reads today's blending from BlendingManager. The two views change only when the blending has
     * a non-empty first item; otherwise their visibility, the track data and btnPlayback stay as
     * they were.
     */
    private void setTodayBlendingInformation() {

        View todaysBlendngView = findViewById(R.id.todayblending_view);
        View statusView = findViewById(R.id.no_todayblending_view);

        MyBlendingItemData blendingData = new MyBlendingItemData();
        BlendingManager blendingMgr = new BlendingManager();
        blendingData = blendingMgr.getTodaysBlending(this);

        if (blendingData != null) {
            // The id is taken from any non-null blending, even one whose first item is empty.
            playlistDbId = blendingData.getId();
        }

        if (blendingData != null && !TextUtils.isEmpty(blendingData.getItem01())) {
            statusView.setVisibility(View.GONE);
            todaysBlendngView.setVisibility(View.VISIBLE);
            blendingList = blendingMgr.getTodaysBlendingListNoAlbumart(this, blendingData);
            // Cleared before refilling so repeated refreshes do not append duplicate tracks.
            playerTrackData.clear();
            if (blendingList.size() > 0) {

                for (BlendingItemData data :blendingList) {
                    AudioTrackData track = new AudioTrackData();
                    // Each track carries the item's file name and preferred volume, is tagged for
                    // the widget player, and is tied to the current playlist id.
                    track.setData(null, data.getFileName(), AudioTrackData.MINE_MP3, 0, data.getPrefVolume(), AudioTrackData.PLAYER_WIDGET, playlistDbId);
                    playerTrackData.add(track);
                }
            }
            // Called even with an empty list, so the base activity's music list always matches
            // blendingList.
            setMusicList(blendingList);

            // Up to three slots are filled. A list of two fills slots 1 and 2 and leaves slot 3
            // unchanged; items past the third are not shown.
            if (blendingList.size() > 0) {

                ((TextView)findViewById(R.id.blending_item_1)).setText(blendingList.get(0).getTitle());
                ((ImageView)findViewById(R.id.blending_image_1)).setBackgroundResource(BlendingManager.getGenreIcon(blendingList.get(0).getGenre()));

                if (blendingList.size() > 1) {
                    ((TextView)findViewById(R.id.blending_item_2)).setText(blendingList.get(1).getTitle());
                    ((ImageView)findViewById(R.id.blending_image_2)).setBackgroundResource(BlendingManager.getGenreIcon(blendingList.get(1).getGenre()));

                    if (blendingList.size() > 2) {
                        ((TextView)findViewById(R.id.blending_item_3)).setText(blendingList.get(2).getTitle());
                        ((ImageView)findViewById(R.id.blending_image_3)).setBackgroundResource(BlendingManager.getGenreIcon(blendingList.get(2).getGenre()));
                    }
                }
            }

            // The button is looked up only here, which makes updatePlaybackButton a no-op until a
            // blending is shown.
            btnPlayback = (ImageView)findViewById(R.id.blending_play);
        }
    }

    /**
     * The pause image appears only when the widget player is active, started and not paused. Every
     * other combination shows the play image.
     */
    private void updatePlaybackButton(){
        if (btnPlayback != null) {
            if (isWidgetPlaying()) {
                if (!isStarted) {
                    btnPlayback.setBackgroundResource(R.drawable.btn_main_today_play);
                } else {
                    if (isPause) {
                        btnPlayback.setBackgroundResource(R.drawable.btn_main_today_play);
                    } else {
                        btnPlayback.setBackgroundResource(R.drawable.btn_main_pause);
                    }
                }
            } else {
                btnPlayback.setBackgroundResource(R.drawable.btn_main_today_play);
            }
        }
    }

    private void setProfileInformation(){

        int defaultProfileDbId = Spreference.getInt(this, Spreference.PREF_DEFAULT_PROFILE_DBID);
        int currentProfileDbId = Spreference.getInt(this, Spreference.PREF_CURENT_PROFILE_DBID);

        // Skips the section only when both stored ids are -1.
        if (-1 != defaultProfileDbId || -1 != currentProfileDbId) {
            ProfileItemData profileData;
            DatabaseManager dbMgr = new DatabaseManager(this);
            dbMgr.open();
            // No current id, or a current id equal to the default, counts as the standard profile.
            // For example, default 3 and current -1 loads profile 3 with icon_21, while current 5
            // loads profile 5 with icon_22.
            if (currentProfileDbId == -1 || currentProfileDbId == defaultProfileDbId) {
                profileData = dbMgr.getProfileById(defaultProfileDbId);
                ((ImageView) findViewById(R.id.profile_icon)).setBackgroundResource(R.drawable.icon_21);
                ((Button) findViewById(R.id.profile_name)).setText(R.string.profile_name_standard);
            } else {
                profileData = dbMgr.getProfileById(currentProfileDbId);
                ((ImageView) findViewById(R.id.profile_icon)).setBackgroundResource(R.drawable.icon_22);
                ((Button) findViewById(R.id.profile_name)).setText(R.string.profile_name_custom);
            }

            ((TextView) findViewById(R.id.frequency)).setText(String.format(getString(R.string.profile_info_frequency), profileData.getFrequency()));
            ((TextView) findViewById(R.id.volume)).setText(CommonUtils.getVolumePercent(this, profileData.getVolume()));
            ((TextView) findViewById(R.id.adjust)).setText(String.format(getString(R.string.profile_info_adjust), profileData.getAdjust()));
            // The database is closed only after the profile's three fields have been read into the
            // views.
            dbMgr.close();
        }
    }

    private void setBioInformation() {
        // Runs only when a birthday is stored.
        String strBirth = Spreference.getBase64String(this, Spreference.PREF_BIRTHDAY);

        if (!TextUtils.isEmpty(strBirth)) {
            BioRythmUtils utils = new BioRythmUtils(this);
            int value;
            // The double is cast to int, which drops the fraction toward zero: 72.9 shows as 72
            // and -15.6 as -15.
            value = (int)utils.getPhysical();
            // A physical value of BIO_INVALID means no result. The emotion and intelligence values
            // are skipped too.
            if (value != BlendingManager.BIO_INVALID) {
                ((TextView) findViewById(R.id.bio_phy)).setText(String.format(getString(R.string.bio_value), value));
                value = (int)utils.getEmotion();
                ((TextView) findViewById(R.id.bio_emo)).setText(String.format(getString(R.string.bio_value), value));
                value = (int) utils.getIntelligence();
                ((TextView) findViewById(R.id.bio_int)).setText(String.format(getString(R.string.bio_value), value));
            }
        }
    }

    private void showFunctionPromotionPopup() {

        String strBirth = Spreference.getBase64String(this, Spreference.PREF_BIRTHDAY);

        // Asks for a birthday only when none is stored and the user has never postponed (-1) or
        // last postponed more than seven days ago.
        if (TextUtils.isEmpty(strBirth)) {
            long lasttime = Spreference.getLong(this, Spreference.PREF_BIRTHDAY_PROMOTION_DATE);

            if (lasttime == -1 || isSevenDaysLater(lasttime)) {
                showBirthdayAlertPopup();
            }
        }

        boolean useGpsLocation = Spreference.getBoolean(this, Spreference.PREF_USE_GPS_LOCATION);
        // With GPS location chosen but GPS off, the GPS prompt appears only if no GPS latitude was
        // ever saved. With manual location chosen, the manual-location prompt checks the manual
        // latitude instead. GPS chosen and switched on shows neither. The birthday and location
        // prompts can both open in the same call.
        if (!CommonUtils.isGpsEnabled(this) && useGpsLocation) {
            long lasttime = Spreference.getLong(this, Spreference.PREF_GPS_PROMOTION_DATE);
            String latitide = Spreference.getString(this, Spreference.PREF_GPS_LATITUDE);
            if (TextUtils.isEmpty(latitide) && ( lasttime == -1 || isSevenDaysLater(lasttime))) {
                showGpsAlertPopup();
            }
        } else if (!useGpsLocation){
            long lasttime = Spreference.getLong(this, Spreference.PREF_USER_GPS_PROMOTION_DATE);
            String latitide = Spreference.getString(this, Spreference.PREF_LOCATION_LATITUDE);
            if (TextUtils.isEmpty(latitide) && ( lasttime == -1 || isSevenDaysLater(lasttime))) {
                showUserGpsAlertPopup();
            }
        }

        // The guide opens once. The flag is set right after the start, so later launches skip it.
        if (!Spreference.getBoolean(this, Spreference.PREF_IS_SHOW_GUIDE)) {
            startActivity(new Intent(this, SettingGuideActivity.class));
            Spreference.setBoolean(this, Spreference.PREF_IS_SHOW_GUIDE, true);
        }
    }

    /**
     * Postpone times are stored in ms; see savePostponeTime.
     */
    private boolean isSevenDaysLater(long lasttime) {
        boolean result = false;
        long thistime = CommonUtils.getCurrentDate().getTime();
        // 604800000 ms = seven days
        if (thistime > lasttime + 604800000L) {
            result = true;
        }
        return result;
    }
    /**
     * Stores the current time in ms under the given key; isSevenDaysLater compares against it on
     * the next launch.
     */
    private void savePostponeTime(String prefKey) {
        Spreference.setLong(this, prefKey, CommonUtils.getCurrentDate().getTime());
    }
    private void setAnimationFragment(int aniCode) {

        Fragment fragment;

        // Sun, cloud, rain and snow have their own animation. Any other value, including 0, falls
        // back to fog.
        if (WeatherUtils.WEATHER_ANI_SUN == aniCode) {
            fragment = new AnimationSunFragment();
        } else  if (WeatherUtils.WEATHER_ANI_CLOUD == aniCode) {
            fragment = new AnimationCloudFragment();
        } else  if (WeatherUtils.WEATHER_ANI_RAIN == aniCode) {
            fragment = new AnimationRainFragment();
        } else  if (WeatherUtils.WEATHER_ANI_SNOW == aniCode) {
            fragment = new AnimationSnowFragment();
        } else {
            fragment = new AnimationFogFragment();
        }

        // replace swaps out any earlier animation in animation_view, so repeated weather redraws
        // do not stack fragments.
        getFragmentManager().beginTransaction().replace(R.id.animation_view, fragment).commit();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The three checks are separate ifs; each result code refreshes only its own section.
        if (Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW == requestCode) {
            if (Sconfig.ACTIVITY_RESULT_NEED_UPDATE_BIO_BLENDING_VIEW == resultCode) {
                setBioInformation();
                setTodayBlendingInformation();
            }
            if (Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PROFILE_INFO == resultCode) {
                setProfileInformation();
            }
            if (Sconfig.ACTIVITY_RESULT_NEED_UPDATE_VIEW == resultCode) {
                setWeatherInformation();
            }
        }
    }

    private void showAppExitAlertPopup() {
        // The right button means Yes (disable receivers, then finish, which leads to the cleanup
        // in onDestroy); the left means No and only dismisses.
        appExitDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);

        View.OnClickListener onRbuttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                appExitDialog.dismiss();
                CommonUtils.disableReceivers(MainActivity.this);
                finish();
            }
        };

        View.OnClickListener onLbuttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                appExitDialog.dismiss();
            }
        };

        appExitDialog.setDialog(R.string.exit_app_alert, R.string.yes, onRbuttonListener, R.string.no, onLbuttonListener);

        appExitDialog.show();
    }
    private void showBirthdayAlertPopup() {

        // Set opens the birthday screen without saving a postpone time, so the prompt returns on
        // the next create if no birthday is saved. Later saves now and silences it for seven days.
        needBirthdayDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);

        View.OnClickListener onRbuttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingBirthdayActivity.class));
                needBirthdayDialog.dismiss();
            }
        };
        View.OnClickListener onLbuttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                savePostponeTime(Spreference.PREF_BIRTHDAY_PROMOTION_DATE);
                needBirthdayDialog.dismiss();
            }
        };

        needBirthdayDialog.setDialog(R.string.home_pop_no_birthday, R.string.set, onRbuttonListener, R.string.set_later, onLbuttonListener);
        needBirthdayDialog.show();
    }

    private void showGpsAlertPopup() {
        // Set opens the system location settings. Later saves the GPS postpone time.
        needGpsOnDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);

        View.OnClickListener onRbuttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                needGpsOnDialog.dismiss();
            }
        };
        View.OnClickListener onLbuttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                savePostponeTime(Spreference.PREF_GPS_PROMOTION_DATE);
                needGpsOnDialog.dismiss();
            }
        };

        needGpsOnDialog.setDialog(R.string.home_pop_no_location_info, R.string.location_setting, onRbuttonListener, R.string.set_later, onLbuttonListener);
        needGpsOnDialog.show();
    }

    private void showUserGpsAlertPopup() {
        needUserGpsDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);

        View.OnClickListener onRbuttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Started for result, so a return with ACTIVITY_RESULT_NEED_UPDATE_VIEW redraws
                // the weather section.
                startActivityForResult(new Intent(MainActivity.this, SettingLocationActivity.class), Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
                needUserGpsDialog.dismiss();
            }
        };
        View.OnClickListener onLbuttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                savePostponeTime(Spreference.PREF_USER_GPS_PROMOTION_DATE);
                needUserGpsDialog.dismiss();
            }
        };

        needUserGpsDialog.setDialog(R.string.home_pop_no_user_location_info, R.string.location_setting, onRbuttonListener, R.string.set_later, onLbuttonListener);
        needUserGpsDialog.show();
    }

    private void showCustomerPromotionPopup() {

        // This local final dialog shadows the commonDialog field; the listeners need a final
        // reference to dismiss it.
        final CommonDialog commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT | CommonDialog.DIALOG_MODE_POSITOVE_BUTTON);

        View.OnClickListener onLbuttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        };
        View.OnClickListener onRbuttonListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The store button dismisses the dialog after the store is opened.
                CommonUtils.goPlaystore(MainActivity.this);
                commonDialog.dismiss();
            }
        };

        commonDialog.setDialog(R.string.free_info_ringplayer, R.string.go_store, onRbuttonListener, R.string.confirm, onLbuttonListener);
        commonDialog.setSubText(R.string.free_info_items, null);
        commonDialog.show();

    }

    private void showWeatherErrorPopup() {
        // Uses the commonDialog field, so the listener dismisses whichever instance was created
        // last.
        commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT | CommonDialog.DIALOG_MODE_ONE_BUTTON);
        View.OnClickListener onConfirmListener = new View.OnClickListener() {
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        };

        commonDialog.setDialog(R.string.weather_error, R.string.confirm, onConfirmListener);
        commonDialog.show();
    }

    public static void updateWeather(int resultCode){
    }
    public void onClickMethod(View v) {
        // Dispatches taps by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.gps_icon:
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case R.id.profile_name:
                DatabaseManager dbMgr = new DatabaseManager(this);
                dbMgr.open();
                int count = dbMgr.getProfileCount();
                dbMgr.close();
                // The profile picker opens only when more than one profile exists; with one
                // profile the tap does nothing.
                if (count > 1) {
                    startActivityForResult(new Intent(this, SettingProfileActivity.class), Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
                }
                break;
            case R.id.blending_play:
                // The button is disabled for 1000 ms after each tap, so a quick second tap cannot
                // toggle playback again.
                conditionalPlayerPlay(AudioTrackData.PLAYER_WIDGET, playlistDbId);
                CommonUtils.disableViewTemporary(v, 1000);
                break;
            case R.id.menu_blending:
                startActivity(new Intent(this, BlendingListActivity.class));
                break;
            case R.id.menu_therapy:
                startActivity(new Intent(this, BlueBlendingActivity.class));
                break;
            case R.id.menu_player:
                showCustomerPromotionPopup();
                break;
            case R.id.menu_setting:
                // Started for result so onActivityResult can redraw whatever the settings changed.
                startActivityForResult(new Intent(this, SettingsActivity.class), Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
                break;
            default: break;
        }
    }



    /**
     * Refreshes only the play button and touches no other section.
     */
    public void updateUI() {
        updatePlaybackButton();
    }
}
