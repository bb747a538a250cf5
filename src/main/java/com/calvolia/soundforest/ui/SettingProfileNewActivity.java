/*
 * Runs a guided tone sweep that finds a frequency and a cut-off band around it, then passes them
 * to a save screen. A Handler posts delayed messages to itself. One kind moves the generated tone
 * up by 1 per tick in step 1, or back and forth within 250 of a centre in step 2. The other widens
 * a cut-off band in step 3. The start and cut-off buttons advance currentStep and start or stop
 * the ProfileAudioTrackTask and the ticks together. The three round buttons set either the tick
 * speed or the cut-off step size, depending on the step. Frequency, cut-off and volume finish in a
 * ProfileItemData.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.ProfileAudioTrackTask;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.ProfileEqualizerFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

/**
 * Runs in one of two screen modes read from the launching intent; start-up mode swaps the title
 * for a close button that leads to MainActivity.
 */
public class SettingProfileNewActivity extends Activity {
    public static int MODE_SETTING = 1;
    public static int MODE_START_UP = 2;

    /**
     * currentStep moves 0 → 1 → 2 → 3, and only the start and cut-off buttons advance it.
     */
    private static int PROFILE_STEP_0 = 0;
    private static int PROFILE_STEP_1 = 1;
    private static int PROFILE_STEP_2 = 2;
    private static int PROFILE_STEP_3 = 3;

    private static int DEFAULT_FREQUENCY = 100;
    /**
     * True while the current start or cut-off toggle is running; setButton also reads it to tell
     * the step-2 cut-off setup apart from the step-2 sweep.
     */
    private boolean isStart = false;
    /**
     * Set once the save screen is opened in setting mode, so that returning to this screen closes
     * it in onResume.
     */
    private boolean finishActivity = false;

    private ProfileAudioTrackTask audioTrackTask;
    private TextView tvFrequency;
    private TextView tvInfomation;
    private Button ivBtnLeft, ivBtnCenter, ivBtnRight;

    private int currentStep;
    private int currentFrequency;
    /**
     * Centre of the step-2 oscillation and of the cut-off band; it is reassigned in startPlay and
     * in setNextStepView.
     */
    private int selectedFrequency;
    /**
     * Half-width of the cut-off band around selectedFrequency, so the band is selectedFrequency ±
     * cutOffFrequency.
     */
    private int cutOffFrequency;
    private int playSpeed;
    private int screenMode;

    /**
     * Multiplier of 1, 10 or 100 picked from the frequency size in setNextStepView; it stays 0
     * until then.
     */
    private int adjustUnit;
    /**
     * Current cut-off step, in hertz once multiplied by adjustUnit, e.g. 25 × 10 = 250.
     */
    private int adjustValue;

    private final int MIN_FREQUENCY = 0;
    /**
     * Step 1 wraps from above this value back to 0, and the cut-off range display is capped here.
     */
    private final int MAX_FREQUENCY = 15999;
    /**
     * Half-width of the step-2 back-and-forth sweep around selectedFrequency.
     */
    private final int SEARCH_FREQUENCY = 250;

    /**
     * Tick delays in milliseconds, passed to sendEmptyMessageDelayed.
     */
    private final int FREQYENCY_CHANGE_FAST_TIME = 10;
    private final int FREQYENCY_CHANGE_MED_TIME = 100;
    private final int FREQYENCY_CHANGE_SLOW_TIME = 500;

    private final int SPEED_FAST = 1;
    private final int SPEED_MED = 2;
    private final int SPEED_SLOW = 3;

    private final int ADJUST_10 = 10;
    private final int ADJUST_100 = 100;
    private final int ADJUST_1000 = 1000;

    private final int ADJUST_25 = 25;
    private final int ADJUST_250 = 250;
    private final int ADJUST_2500 = 2500;

    private final int ADJUST_50 = 50;
    private final int ADJUST_500 = 500;
    private final int ADJUST_5000 = 5000;

    /**
     * Multipliers applied to the 10/25/50 button values so that the step sizes scale with the
     * frequency.
     */
    private final int ADJUST_UNIT_10 = 1;
    private final int ADJUST_UNIT_100 = 10;
    private final int ADJUST_UNIT_1000 = 100;

    private final int EVENT_CHANGE_FREQUENCY = 1;
	private final int EVENT_CUTOFF_FREQUENCY = 2;

	private ProfileEqualizerFragment equalizerFragment;
    private CommonDialog commonDialog;

    /**
     * Direction of the step-2 sweep; it is reset to upward when leaving step 1.
     */
    private boolean STEP_2_increase_value = true;

    /**
     * Runs on the main thread, so ticks never overlap with button handling; each case posts its
     * own next tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_CHANGE_FREQUENCY :
                    // The playing check only skips the update, and the tick below is posted again
                    // either way, so the sweep resumes by itself if playback restarts before
                    // removeEventChangeFrequency is called.
                    if (null != audioTrackTask && audioTrackTask.isPlaying()) {

                        if (PROFILE_STEP_1 == currentStep) {
                            currentFrequency++;
                            // E.g. 15999 → 16000, which exceeds the max, so the sweep restarts at
                            // 0.
                            if (currentFrequency > MAX_FREQUENCY) {
                                currentFrequency = 0;
                            }

                        } else if (PROFILE_STEP_2 == currentStep) {
                            if (STEP_2_increase_value) {
                                currentFrequency = (currentFrequency + 1);

                                // With selected 1000, the tone climbs to 1251, exceeds 1250, turns
                                // down and drops to 1249, so 1250 is the top value sounded.
                                if (currentFrequency > (selectedFrequency + SEARCH_FREQUENCY)) {
                                    STEP_2_increase_value = false;
                                    currentFrequency = (currentFrequency - 2);
                                }
                            } else if (!STEP_2_increase_value) {
                                currentFrequency = (currentFrequency - 1);
                                int lowestFrequency = (selectedFrequency - SEARCH_FREQUENCY);
                                // The lower bound is clamped at 0, so for selected 100 the floor
                                // is 0 rather than -150.
                                if (lowestFrequency < 0) {
                                    lowestFrequency = 0;
                                }
                                // With floor 0, the tone reaches -1, turns up and jumps to 1, so
                                // it never plays below the floor.
                                if (lowestFrequency > currentFrequency) {
                                    STEP_2_increase_value = true;
                                    currentFrequency = (currentFrequency + 2);
                                }
                            }
                        }

                        audioTrackTask.setGeneratingFrequency(currentFrequency);

                        setFrequencyText();
                    }
                    // 타이머 설정
                    sendEventChangeFrequency();
                    break;
                case EVENT_CUTOFF_FREQUENCY :

                        if (null != audioTrackTask && audioTrackTask.isPlaying()) {

                            // Grows the band by one step per tick, capped at currentFrequency.
                            cutOffFrequency = cutOffFrequency + adjustValue;
                            if (cutOffFrequency > currentFrequency) {
                                cutOffFrequency = currentFrequency;
                            }
                            updateCutOffRangeInfo();

                            // Unlike the frequency tick, this one is posted again only while
                            // playing, so stopping playback ends the cut-off sweep.
                            audioTrackTask.setGeneratingCutOffFrequency(cutOffFrequency);

                            // 타이머 설정
                            sendEventCutOffFrequency();

                            // On reaching the cap the band restarts from one step. E.g. at 500
                            // with step 25, the band goes …475, 500, then 50 on the next tick.
                            if (currentFrequency == cutOffFrequency) {
                                cutOffFrequency = adjustValue;
                            }
                        }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_profile_new);

        View bodyView = findViewById(R.id.body_view);
        CommonUtils.setBlurBackground(this, bodyView);

        // MODE_SETTING is the default when the extra is absent.
        screenMode = getIntent().getIntExtra(Sconfig.BUNDLE_screenType, MODE_SETTING);
    	TitleFragment titleFragmant = (TitleFragment)getFragmentManager().findFragmentById(R.id.view_title);
    	if (MODE_SETTING == screenMode) {
    		titleFragmant.setTitle(R.string.new_profile_title);
    	} else {
    		titleFragmant.setRightActionButton(R.drawable.btn_action_close);
    		titleFragmant.leftActionButtonVisible(false);
    	}

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending ticks are removed first, so that none fires against a stopped or destroyed
        // screen.
        removeEventChangeFrequency();
        removeEventCutOffFrequency();

        stopPlay();

        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (commonDialog != null && commonDialog.isShowing()) commonDialog.dismiss();
    }

    private void initView() {

        tvFrequency = (TextView) findViewById(R.id.frequency);
        tvFrequency.setText(String.format(getResources().getString(R.string.frequency_value, DEFAULT_FREQUENCY)));

        tvInfomation = (TextView) findViewById(R.id.step_info);

        ivBtnLeft = (Button) findViewById(R.id.btn_left);
        ivBtnCenter = (Button) findViewById(R.id.btn_center);
        ivBtnRight = (Button) findViewById(R.id.btn_right);

        ivVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
        volumeBar = (SeekBar) findViewById(R.id.volume_bar);
        // The seek bar mirrors the device volume; the value is applied only when the drag ends,
        // and it is kept in adjustVolume for the saved profile.
        volumeBar.setMax(CommonUtils.getMaxVolume(this));
        adjustVolume = CommonUtils.getVolume(this);
        volumeBar.setProgress(adjustVolume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                adjustVolume = seekBar.getProgress();
                CommonUtils.setVolume(SettingProfileNewActivity.this, adjustVolume);

                // The icon switches to its muted variant at volume 0.
                if(adjustVolume == 0){
                    ivVolumeIcon.setBackgroundResource(R.drawable.icon_03);
                } else {
                    ivVolumeIcon.setBackgroundResource(R.drawable.icon_02);
                }
            }
        });

        // Starts at step 0 at 100 Hz with medium speed; at step 0, setButton below only highlights
        // the centre button and sets the speed again.
        currentStep = PROFILE_STEP_0;
        currentFrequency = DEFAULT_FREQUENCY;
        playSpeed = SPEED_MED;

        setButton(R.id.btn_center);
    }

    /**
     * Only the move into step 1 changes the hint text here.
     */
    private void setCurrentStepView() {
        if (PROFILE_STEP_1 == currentStep) {
            tvInfomation.setText(R.string.new_profile_info_01_2);
        }
    }

    /**
     * Called when a sweep is stopped. After step 1 it only resets the step-2 direction; after step
     * 2 it switches the screen to cut-off setup.
     */
    private void setNextStepView() {

        if (PROFILE_STEP_1 == currentStep) {
            STEP_2_increase_value = true;
            tvInfomation.setText(R.string.new_profile_info_02);
        } else if (PROFILE_STEP_2 == currentStep) {
            tvInfomation.setText(R.string.new_profile_info_03);

            // From here the cut-off button drives the flow instead of the start button.
            findViewById(R.id.btn_start).setVisibility(View.GONE);
            findViewById(R.id.cutoff_view).setVisibility(View.VISIBLE);

            equalizerFragment = (ProfileEqualizerFragment)getFragmentManager().findFragmentById(R.id.view_equalizer);
            if (equalizerFragment != null) {
            	// A fixed set of 13 bar values, matching the 13-slot array built in
            	// updateEqualizerViewCutOff.
            	equalizerFragment.setEqualizerItems(new int[]{8, 4, 7, 3, 2, 5, 8, 4, 5, 1, 4, 3, 5});
            }


            // adjustUnit uses selectedFrequency as set when the step-2 sweep began, e.g. 4200 →
            // unit 10 → buttons ±100, ±250, ±500 and a default step of 250.
            if (1000 > selectedFrequency) {
                adjustUnit = ADJUST_UNIT_10;

                ivBtnLeft.setText(String.format(getResources().getString(R.string.profile_plus_minus, (ADJUST_10 * adjustUnit))));
                ivBtnCenter.setText(String.format(getResources().getString(R.string.profile_plus_minus, (ADJUST_25 * adjustUnit))));
                ivBtnRight.setText(String.format(getResources().getString(R.string.profile_plus_minus, (ADJUST_50 * adjustUnit))));
                adjustValue = (ADJUST_25 * adjustUnit);

            } else if (10000 > selectedFrequency) {
                adjustUnit = ADJUST_UNIT_100;

                ivBtnLeft.setText(String.format(getResources().getString(R.string.profile_plus_minus, (ADJUST_10 * adjustUnit))));
                ivBtnCenter.setText(String.format(getResources().getString(R.string.profile_plus_minus, (ADJUST_25 * adjustUnit))));
                ivBtnRight.setText(String.format(getResources().getString(R.string.profile_plus_minus, (ADJUST_50 * adjustUnit))));
                adjustValue = (ADJUST_25 * adjustUnit);
            } else {
                adjustUnit = ADJUST_UNIT_1000;

                ivBtnLeft.setText(String.format(getResources().getString(R.string.profile_plus_minus, (ADJUST_10 * adjustUnit))));
                ivBtnCenter.setText(String.format(getResources().getString(R.string.profile_plus_minus, (ADJUST_25 * adjustUnit))));
                ivBtnRight.setText(String.format(getResources().getString(R.string.profile_plus_minus, (ADJUST_50 * adjustUnit))));
                adjustValue = (ADJUST_25 * adjustUnit);
            }

            // Only after the unit is chosen does the centre become the frequency at which the user
            // stopped.
            selectedFrequency = currentFrequency;
            cutOffFrequency = adjustValue;

            updateCutOffRangeInfo();

            // isStart is left false with the centre button highlighted, so a button press in step
            // 2 changes the step size and resets the band.
            isStart = false;
            ivBtnLeft.setBackgroundResource(R.drawable.btn_oval_80_default);
            ivBtnCenter.setBackgroundResource(R.drawable.btn_oval_80_select);
            ivBtnRight.setBackgroundResource(R.drawable.btn_oval_80_default);
        }
    }

    /**
     * The mode argument is 1 for the sweep steps and 2 for the cut-off step, which also gets the
     * band width before playback starts.
     */
    private void startPlay() {

        // Stops any previous task, so that only one generator plays at a time.
        stopPlay();

        audioTrackTask = new ProfileAudioTrackTask();

        if (PROFILE_STEP_1 == currentStep || PROFILE_STEP_2 == currentStep) {
            // Step 1 sweeps from wherever currentFrequency is; step 2 oscillates around the
            // frequency step 1 stopped at.
            if (PROFILE_STEP_2 == currentStep) {
                selectedFrequency = currentFrequency;
            }
            audioTrackTask.startPlay(this, 1, currentFrequency);

        } else {
    	    // Step 3 starts the band at one step wide around the chosen frequency, in step with
    	    // the handler's first increment.
    	    selectedFrequency = currentFrequency;
            cutOffFrequency = adjustValue;
            audioTrackTask.setGeneratingCutOffFrequency(adjustValue);
            audioTrackTask.startPlay(this, 2, selectedFrequency);
        }
        AudioTrackTaskManager.setPlayerContext(SettingProfileNewActivity.this);
    }
    /**
     * The task reference is cleared only if it was still playing.
     */
    private void stopPlay() {
        if (null != audioTrackTask && audioTrackTask.isPlaying()) {
            audioTrackTask.stopPlay();
            audioTrackTask = null;
        }
    }

	private void sendEventChangeFrequency() {
        // Delay depends on the step and on the chosen speed; see getDelayTime.
        handler.sendEmptyMessageDelayed(EVENT_CHANGE_FREQUENCY, getDelayTime());
    }

    private void removeEventChangeFrequency() {
        if (handler.hasMessages(EVENT_CHANGE_FREQUENCY)) {
            handler.removeMessages(EVENT_CHANGE_FREQUENCY);
        }
    }

	private void sendEventCutOffFrequency() {
        // The cut-off tick always uses the 500 ms delay.
        handler.sendEmptyMessageDelayed(EVENT_CUTOFF_FREQUENCY, FREQYENCY_CHANGE_SLOW_TIME);
    }

	private void removeEventCutOffFrequency() {
        if (handler.hasMessages(EVENT_CUTOFF_FREQUENCY)) {
            handler.removeMessages(EVENT_CUTOFF_FREQUENCY);
        }
    }

    /**
     * The same three buttons mean speed in steps 0–2 and cut-off step size in step 3 or during
     * step-2 setup.
     */
    private void setButton(int id) {
        ivBtnLeft.setBackgroundResource(R.drawable.btn_oval_80_default);
        ivBtnCenter.setBackgroundResource(R.drawable.btn_oval_80_default);
        ivBtnRight.setBackgroundResource(R.drawable.btn_oval_80_default);

        // In step 2 with isStart false, only the cut-off setup can be on screen; in step 3, the
        // step size changes without resetting the band that is growing.
        if (PROFILE_STEP_3 == currentStep || (PROFILE_STEP_2 == currentStep && false == isStart)) {
            adjustValue = getAdjustValue(id);

            // Before the cut-off sweep starts, the preview band is one step wide.
            if (false == isStart) {
                cutOffFrequency = adjustValue;
                updateCutOffRangeInfo();
            }
        } else {
            playSpeed = getPlaySpeed(id);
        }

        switch (id) {
            case R.id.btn_left:
                ivBtnLeft.setBackgroundResource(R.drawable.btn_oval_80_select);
                break;
            case R.id.btn_center:
                ivBtnCenter.setBackgroundResource(R.drawable.btn_oval_80_select);
                break;
            case R.id.btn_right:
                ivBtnRight.setBackgroundResource(R.drawable.btn_oval_80_select);
                break;
        }
    }

    private void setFrequencyText() {
        tvFrequency.setText(String.format(getResources().getString(R.string.frequency_value, currentFrequency)));
    }

    /**
     * Step 3 always uses the slow delay. Otherwise left/centre/right give 500/100/10 ms; an
     * unknown speed keeps 100 ms.
     */
    private int getDelayTime() {
        int delayTime = FREQYENCY_CHANGE_MED_TIME;

        if (PROFILE_STEP_3 == currentStep) {
            delayTime = FREQYENCY_CHANGE_SLOW_TIME;
        } else {
            switch (playSpeed) {
                case SPEED_FAST :
                    delayTime = FREQYENCY_CHANGE_FAST_TIME;
                    break;
                case SPEED_MED :
                    delayTime = FREQYENCY_CHANGE_MED_TIME;
                    break;
                case SPEED_SLOW :
                    delayTime = FREQYENCY_CHANGE_SLOW_TIME;
                    break;
            }
        }

        return delayTime;
    }

    /**
     * Left is slow, centre is medium, and any other id is fast.
     */
    private int getPlaySpeed(int id) {
        int speed = SPEED_SLOW;

        if (R.id.btn_left == id) {
            speed = SPEED_SLOW;
        } else if (R.id.btn_center == id) {
            speed = SPEED_MED;
        } else {
            speed = SPEED_FAST;
        }

        return speed;
    }

    /**
     * E.g. right button with adjustUnit 100 → 50 × 100 = 5000 Hz step.
     */
    private int getAdjustValue(int id) {
        int value = ADJUST_50;

        if (R.id.btn_left == id) {
            value = ADJUST_10;
        } else if (R.id.btn_center == id) {
            value = ADJUST_25;
        } else {
            value = ADJUST_50;
        }

        return (value * adjustUnit);
    }

    /**
     * E.g. selected 500, cut-off 25 → 475–525; selected 100, cut-off 250 → 0–350.
     */
    private void updateCutOffRangeInfo() {
        int minCutR = selectedFrequency - cutOffFrequency;
        int maxCutR = selectedFrequency + cutOffFrequency;

        if (minCutR < 0) {
            minCutR = MIN_FREQUENCY;
        }

        if (maxCutR > MAX_FREQUENCY) {
            maxCutR = MAX_FREQUENCY;
        }

        String value = String.format(getResources().getString(R.string.profile_cutoff_value, minCutR, maxCutR));
        ((TextView)findViewById(R.id.text_cutoff_info)).setText(value);

        updateEqualizerViewCutOff();
    }

    /**
     * The band is drawn as 2·count+1 bars centred on index 6 of 13. E.g. selected 600, cut-off 250
     * → unit 100, count 2 → bars 4–8; cut-off 25 → count 0 → bar 6 only.
     */
    private void updateEqualizerViewCutOff() {
    	final int EQUALIZER_ITEM_NUM = 6;

        int unit = (selectedFrequency / EQUALIZER_ITEM_NUM);
        int count = (unit != 0) ? cutOffFrequency / unit : 0;
        int[] cutoff = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0};

        if (equalizerFragment != null) {
            if (unit != 0 && cutOffFrequency != 0) {
                // mark the items symmetric around the center item
                int startIndex = EQUALIZER_ITEM_NUM-count;
                int endIndex = startIndex + count*2;

                for (int i = startIndex; i <= endIndex; i++) {
                    cutoff[i] = 1;
                }
            }
        	equalizerFragment.setEqualizerCutItems(cutoff);
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		// In setting mode, returning from the save screen closes this one.
		if (finishActivity == true) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes from the save screen are passed on to this screen's caller, and the screen
		// then closes whatever the result.
		if (Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW == requestCode && Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PROFILE_LIST == resultCode) {
			setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PROFILE_LIST);
		}
		if (Sconfig.ACTIVITY_REQUEST_NEED_GO_MAIN == requestCode && Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY == resultCode) {
			setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
		}
		finish();
	}

	private int adjustVolume;
    private ImageView ivVolumeIcon;
    private SeekBar volumeBar;

    /**
     * Shown from the close button in start-up mode after playback has been stopped; the dialog
     * object is reused across calls.
     */
    private void showStartupCancelAlert() {

    	if (commonDialog == null) {
    		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);//2버튼
    	}

    	View.OnClickListener onRbuttonListener = new View.OnClickListener() {
    		@Override
            public void onClick(View v) {
    			// Confirm leaves the profile flow: it reports the finish result, opens
    			// MainActivity and closes this screen.
    			setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);

    			Intent goingMainIntent = new Intent(SettingProfileNewActivity.this, MainActivity.class);
                startActivity(goingMainIntent);

                commonDialog.dismiss();
                finish();
            }
    	};

    	View.OnClickListener onLbuttonListener = new View.OnClickListener() {
    		@Override
            public void onClick(View v) {
    			// Cancel restarts playback at the current step. In step 2 this also re-centres the
    			// oscillation on the current tone.
    			startPlay();
    			commonDialog.dismiss();
            }
    	};

    	commonDialog.setDialog(R.string.tutorial_set_profile_default,
                R.string.confirm,
                onRbuttonListener,
                R.string.cancel,
                onLbuttonListener);

    	commonDialog.show();
    }

    /**
     * Click handler for the title actions and the profile buttons.
     */
    public void onClickMethod(View v) {
        switch (v.getId()) {
        case R.id.action_back:
        	finish();
        	break;
        case R.id.action_r_button:
        	stopPlay();
        	showStartupCancelAlert();
        	break;
            case R.id.btn_left:
            case R.id.btn_center:
            case R.id.btn_right:
                setButton(v.getId());
                break;

            case R.id.btn_start :
                if (false == isStart) {
                    ((ImageView)v).setImageResource(R.drawable.btn_profile_stop);
                    isStart = true;

                    // Going from step 0 to 1 or from 1 to 2, playback starts before the first
                    // tick, so the tick finds a playing task.
                    currentStep++;
                    setCurrentStepView();
                    startPlay();
                    sendEventChangeFrequency();
                } else {
                    ((ImageView)v).setImageResource(R.drawable.btn_profile_start);
                    isStart = false;

                    // The screen is updated before the tick is removed and playback stops; in step
                    // 2 this uses the last swept frequency as the centre.
                    setNextStepView();
                    removeEventChangeFrequency();
                    stopPlay();
                }
                break;

            case R.id.btn_cutoff:
                if (false == isStart) {
                    // Moves to step 3 before startPlay, so that startPlay takes its cut-off
                    // branch; the tick posted first cannot run until this handler returns.
                    isStart = true;
                    ((ImageView)v).setImageResource(R.drawable.btn_profile_cutoff);
                    currentStep++;
                    sendEventCutOffFrequency();
                    startPlay();
                } else {
                    removeEventCutOffFrequency();
                    stopPlay();

                    // The second press saves the current band: centre frequency, cut-off
                    // half-width and volume.
                    Intent intent = new Intent(this, SettingProfileSaveActivity.class);

                    ProfileItemData itemData = new ProfileItemData();
                    itemData.setData(0, "", "", selectedFrequency, cutOffFrequency, adjustVolume);

                    intent.putExtra(Sconfig.BUNDLE_data, itemData);

                    // Start-up mode is passed on to the save screen, and its result may close this
                    // screen through onActivityResult.
                    if (MODE_START_UP == getIntent().getIntExtra(Sconfig.BUNDLE_screenType, MODE_SETTING)) {
                    	intent.putExtra(Sconfig.BUNDLE_screenType, MODE_START_UP);
                    	startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_GO_MAIN);
                    } else {
                    	startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
                    	// In setting mode this screen is closed on return, via onResume or
                    	// onActivityResult.
                    	finishActivity = true;
                    }

                }
                break;
        }
    }

    /**
     * Public entry that stops any tone and closes the screen.
     */
    public void stopAndExit() {
    	stopPlay();
    	finish();
    }


    /**
     * Reports false when there is no task.
     */
    public boolean isPlaying() {
    	boolean result = false;
    	if (audioTrackTask != null) {
    		result = audioTrackTask.isPlaying();
    	}
    	return result;
    }

}
