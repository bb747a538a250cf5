/*
 * Lets the user pick a play-stop duration, either from preset buttons or from hour, minute and
 * second pickers, and schedules a wake-up alarm that broadcasts to TimerReceiver when the duration
 * ends. triggerTime holds the chosen duration in milliseconds until startTimer turns it into an
 * absolute wall-clock time, which is also saved in preferences under PREF_TIMER_VALUE. When the
 * screen reopens, initView compares that saved time with now to show what is left, and a Handler
 * counts it down once per second. isTimerSet reads the same preference to switch the buttons
 * between the save, confirm/cancel and cancel-running-timer states.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.receiver.TimerReceiver;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

import java.util.Calendar;
import java.util.Date;

/**
 *
 * 설정 타이머 설정 화면 액티비티 클래스입니다.
 *
 *
 */
public class SettingTimerActivity extends Activity {
	/**
	 * Length of one countdown tick, and also the unit used to turn seconds into milliseconds.
	 */
	private final int MILLISECONDS = 1000;
	private final int ONE_HOUR_MILLISECONDS = 60 * 60 * 1000;
	private final int ONE_MINUTE_MILLISECONDS = 60 * 1000;
	private final int TIMER_30 = ONE_HOUR_MILLISECONDS / 2;
	private final int TIMER_60 = ONE_HOUR_MILLISECONDS * 1;
	/**
	 * The presets fit in int, e.g. 3,600,000 × 3 / 2 = 5,400,000 ms for 90 minutes.
	 */
	private final int TIMER_90 = ONE_HOUR_MILLISECONDS * 3 / 2;
	private final int TIMER_120 = ONE_HOUR_MILLISECONDS * 2;
	private final int TIMER_180 = ONE_HOUR_MILLISECONDS * 3;
	private final int EVENT_TIMER_COUNT_DOWN = 1;

	private CommonDialog commonDialog;
	/**
	 * Milliseconds left on a running timer, lowered by one tick on each countdown message.
	 */
	private long remainingTime = 0;
	/**
	 * Holds a duration while the user is choosing one, and becomes the absolute alarm time inside
	 * startTimer.
	 */
	private long triggerTime = 0;
	/**
	 * True while the pickers replace the preset buttons; it changes what the left button shows and
	 * does.
	 */
	private boolean isTimePickerShow = false;
	private NumberPicker pickerHour, pickerMin, pickerSec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_timer);
		View root = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, root);
		TitleFragment titleFragment = (TitleFragment) getFragmentManager().findFragmentById(R.id.title_view);
		titleFragment.setTitle(R.string.play_stop_timer);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending ticks are removed so the handler does not update views after the activity is
		// gone.
		cancelCountDownEvent();
	}

	private void initView() {

		// isTimerSet also resets a stored time that has already passed to 0.
		if (isTimerSet()) {
			long timerMilliseconds = Spreference.getLong(this, Spreference.PREF_TIMER_VALUE);
			long nowMilliseconds = CommonUtils.getCurrentDate().getTime();
			// Example: an alarm at now + 125,000 ms gives 125,000, which is shown as 00:02:05
			// before the one-second countdown starts.
			remainingTime = timerMilliseconds - nowMilliseconds;

			if (timerMilliseconds > -1 && remainingTime > 0) {
				updateTimerInfo(remainingTime);

				// Presets stay disabled while a timer runs, so a new duration cannot be picked
				// without cancelling first.
				enableTimeSetButton(false);
				sendCountDownEvent();
			} else {
				updateTimerInfo(0);
				updateButtons();
			}
		} else {
			updateTimeSetView(0);
		}
		updateButtons();
	}
	/**
	 * Each tick shows the value before subtracting a second. Starting from 2,500 it shows
	 * 00:00:02, then 1,500 shows 00:00:01, then 500 is under one second, so 0 is shown, the
	 * presets are re-enabled and no further message is sent.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case EVENT_TIMER_COUNT_DOWN:

				if (MILLISECONDS > remainingTime) {
					updateTimeSetView(0);
					enableTimeSetButton(true);
				} else {
					updateTimeSetView(remainingTime);
					sendCountDownEvent();
				}
				remainingTime = remainingTime - MILLISECONDS;
				break;
			}
		}
	};

	private void sendCountDownEvent() {

		handler.sendEmptyMessageDelayed(EVENT_TIMER_COUNT_DOWN, MILLISECONDS);
	}

	private void cancelCountDownEvent() {

		if (handler.hasMessages(EVENT_TIMER_COUNT_DOWN)) {
			handler.removeMessages(EVENT_TIMER_COUNT_DOWN);
		}
	}

	private void startTimer() {

		// The action and request code must match the ones in cancelTimer so both build the same
		// PendingIntent; FLAG_UPDATE_CURRENT updates an existing one rather than creating a
		// second.
		Intent intent = new Intent(this, TimerReceiver.class);
		intent.setAction(TimerReceiver.ACTION_RECEIVE_PLAY_TIMER);
		PendingIntent pender = PendingIntent.getBroadcast(this, Sconfig.ALARM_ID_TIMER, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Date today = CommonUtils.getCurrentDate();
		// The chosen duration becomes the absolute end time here, e.g. 30 minutes becomes now +
		// 1,800,000, so triggerTime no longer holds a duration after this line.
		triggerTime = today.getTime() + triggerTime;
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at this wall-clock time even if the device is asleep.
		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pender);

		// The end time is saved so initView and isTimerSet can later tell a running timer from
		// none and work out what is left.
		Spreference.setLong(this, Spreference.PREF_TIMER_VALUE, triggerTime);
	}

	private void cancelTimer() {

		Intent intent = new Intent(this, TimerReceiver.class);
		intent.setAction(TimerReceiver.ACTION_RECEIVE_PLAY_TIMER);
		PendingIntent pender = PendingIntent.getBroadcast(this, Sconfig.ALARM_ID_TIMER, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Cancelling both the alarm and the PendingIntent removes the pending broadcast.
		alarm.cancel(pender);
		pender.cancel();
	}

	private boolean isTimerSet() {

		long timer = Spreference.getLong(this, Spreference.PREF_TIMER_VALUE);
		long nowtime = CommonUtils.getCurrentDate().getTime();
		boolean result = false;

		// A time that is not in the future counts as no timer, and as a side effect the stored
		// value is cleared to 0, so merely asking can change preferences.
		if (timer > nowtime) {
			result = true;
		} else {
			result = false;
			Spreference.setLong(this, Spreference.PREF_TIMER_VALUE, 0L);
		}
		return result;
	}

	private void updateTimeSetView(long milliseconds) {
		int hour = getHours(milliseconds);
		int min = getMinutes(milliseconds);
		int sec = getSeconds(milliseconds);

		String timeText = String.format(getResources().getString(R.string.set_time, hour, min, sec));
		((TextView) findViewById(R.id.set_time)).setText(timeText);

		// When the display reaches zero, an open cancel-confirmation dialog is closed because
		// there is no timer left to cancel.
		if (0 == milliseconds && null != commonDialog && commonDialog.isShowing()) {
			commonDialog.cancel();
		}
	}

	private void updateInfoTextView(long milliseconds) {

		TextView infoView = (TextView) findViewById(R.id.timer_set_info);

		// Zero shows the general hint; any other value shows the clock time at which the duration
		// will end.
		if (0 == milliseconds) {
			infoView.setText(R.string.timer_set_info);
		} else {
			Calendar cal = Calendar.getInstance();
			Date today = CommonUtils.getCurrentDate();
			cal.setTime(today);

			int curentday = cal.get(Calendar.DAY_OF_MONTH);
			int currentmonth = cal.get(Calendar.MONTH);

			// The end time is now + duration, and Calendar.HOUR uses the 12-hour clock, with AM_PM
			// choosing the prefix; e.g. 23:30 plus 60 minutes gives hour 0, AM, on the next day.
			long trigertime = today.getTime();
			trigertime += milliseconds;
			today.setTime(trigertime);
			cal.setTime(today);

			int trigerday = cal.get(Calendar.DAY_OF_MONTH);
			int trigermonth = cal.get(Calendar.MONTH);
			int hour = cal.get(Calendar.HOUR);
			int min = cal.get(Calendar.MINUTE);
			String strAmpm = "";

			int ampm = cal.get(Calendar.AM_PM);
			if (ampm == Calendar.AM) {
				strAmpm = getResources().getString(R.string.am);
			} else {
				strAmpm = getResources().getString(R.string.pm);
			}

			String infoText = null;
			// A different message is used when the end time falls on a later day than now.
			if (trigerday != curentday) {
				infoText = String.format(getResources().getString(R.string.timer_set_time_info_2, strAmpm, hour, min));
			} else {
				infoText = String.format(getResources().getString(R.string.timer_set_time_info_1, strAmpm, hour, min));
			}
			infoView.setText(infoText);
		}
	}

	private void updateButtons() {

		Button leftBtn = (Button) findViewById(R.id.save_timer);
		Button rigntBtn = (Button) findViewById(R.id.cancel_timer);
		View marginView = findViewById(R.id.button_margin);

		// Three states: a running timer turns the left button into a cancel action, open pickers
		// show confirm plus a cancel button, and otherwise only the save button is shown.
		if (isTimerSet()) {

			leftBtn.setText(R.string.cancel_setting);
			marginView.setVisibility(View.GONE);
			rigntBtn.setVisibility(View.GONE);
		} else {
			if (isTimePickerShow) {
				leftBtn.setText(R.string.confirm);
				marginView.setVisibility(View.VISIBLE);
				rigntBtn.setVisibility(View.VISIBLE);
			} else {
				leftBtn.setText(R.string.save_timer);
				marginView.setVisibility(View.GONE);
				rigntBtn.setVisibility(View.GONE);
			}
		}
	}

	private void showSettingToast(long milliseconds) {

		String infoText = null;
		int hour = getHours(milliseconds);
		int min = getMinutes(milliseconds);
		int sec = getSeconds(milliseconds);

		// The message depends on which of hours, minutes and seconds are non-zero; e.g. 5,400,000
		// ms is 1 h 30 min 0 s and uses timer_set_message_2, while all three non-zero falls
		// through to timer_set_message_1.
		if (hour == 0 && min == 0 && sec > 0) {
			infoText = String.format(getResources().getString(R.string.timer_set_message_6, sec));
		} else if (hour == 0 && min > 0 && sec == 0) {
			infoText = String.format(getResources().getString(R.string.timer_set_message_5, min));
		} else if (hour > 0 && min == 0 && sec == 0) {
			infoText = String.format(getResources().getString(R.string.timer_set_message_3, hour));
		} else if (hour == 0 && min > 0 && sec > 0) {
			infoText = String.format(getResources().getString(R.string.timer_set_message_4, min, sec));
		} else if (hour > 0 && min > 0 && sec == 0) {
			infoText = String.format(getResources().getString(R.string.timer_set_message_2, hour, min));
		} else if (hour > 0 && min == 0 && sec > 0) {
			infoText = String.format(getResources().getString(R.string.timer_set_message_7, hour, sec));
		} else {
			infoText = String.format(getResources().getString(R.string.timer_set_message_1, hour, min, sec));
		}

		Toast.makeText(this, infoText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called with false while a countdown runs, and with true when it ends or is cancelled.
	 */
	private void enableTimeSetButton(boolean enable) {

		findViewById(R.id.min_30).setEnabled(enable);
		findViewById(R.id.min_30_text1).setEnabled(enable);
		findViewById(R.id.min_30_text2).setEnabled(enable);
		findViewById(R.id.min_60).setEnabled(enable);
		findViewById(R.id.min_60_text1).setEnabled(enable);
		findViewById(R.id.min_60_text2).setEnabled(enable);
		findViewById(R.id.min_90).setEnabled(enable);
		findViewById(R.id.min_90_text1).setEnabled(enable);
		findViewById(R.id.min_90_text2).setEnabled(enable);
		findViewById(R.id.min_120).setEnabled(enable);
		findViewById(R.id.min_120_text1).setEnabled(enable);
		findViewById(R.id.min_120_text2).setEnabled(enable);
		findViewById(R.id.min_180).setEnabled(enable);
		findViewById(R.id.min_180_text1).setEnabled(enable);
		findViewById(R.id.min_180_text2).setEnabled(enable);
		findViewById(R.id.min_set).setEnabled(enable);
		findViewById(R.id.min_set_text1).setEnabled(enable);
		findViewById(R.id.min_set_text2).setEnabled(enable);

	}

	/**
	 * Listeners are attached again on each showing; each one edits triggerTime in place by taking
	 * out the old amount for its unit and adding the new one, so the display follows the pickers.
	 */
	private void showTimePicker(boolean isShow) {

		if (isShow) {
			pickerHour = (NumberPicker) findViewById(R.id.time_picker_hour);
			pickerMin = (NumberPicker) findViewById(R.id.time_picker_minute);
			pickerSec = (NumberPicker) findViewById(R.id.time_picker_second);
			CommonUtils.setNumberPickerDividerColor(this, pickerHour);
			CommonUtils.setNumberPickerDividerColor(this, pickerMin);
			CommonUtils.setNumberPickerDividerColor(this, pickerSec);

			pickerHour.setMaxValue(24);
			pickerMin.setMaxValue(60);
			pickerSec.setMaxValue(60);

			pickerHour.setFormatter(new Formatter() {

				@Override
				public String format(int value) {
					return String.format("%02d", value);
				}
			});
			pickerMin.setFormatter(new Formatter() {

				@Override
				public String format(int value) {
					return String.format("%02d", value);
				}
			});
			pickerSec.setFormatter(new Formatter() {

				@Override
				public String format(int value) {
					return String.format("%02d", value);
				}
			});

			pickerHour.setOnValueChangedListener(new OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// The current hours are read back from triggerTime, e.g. moving 2 h 5 min to 3
					// h gives 7,500,000 − 7,200,000 + 10,800,000 = 11,100,000.
					int oldHour = getHours(triggerTime);
					triggerTime = triggerTime - (ONE_HOUR_MILLISECONDS * oldHour) + (ONE_HOUR_MILLISECONDS * newVal);
					updateTimeSetView(triggerTime);
				}
			});

			pickerMin.setOnValueChangedListener(new OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// The picker's own old value, since 60 minutes read back from triggerTime as 0.
					triggerTime = triggerTime - (ONE_MINUTE_MILLISECONDS * oldVal) + (ONE_MINUTE_MILLISECONDS * newVal);
					updateTimeSetView(triggerTime);
				}
			});

			pickerSec.setOnValueChangedListener(new OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					triggerTime = triggerTime - (MILLISECONDS * oldVal) + (MILLISECONDS * newVal);
					updateTimeSetView(triggerTime);
				}
			});

			// Only one of the pickers or the preset buttons is visible at a time.
			findViewById(R.id.time_buttons).setVisibility(View.GONE);
			findViewById(R.id.time_picker).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.time_buttons).setVisibility(View.VISIBLE);
			findViewById(R.id.time_picker).setVisibility(View.GONE);
		}
	}

	private long getTimpickerValue() {

		long result = 0;
		// The pickers are looked up only in showTimePicker, so before they are first shown this
		// returns 0.
		if (pickerHour == null || pickerMin == null || pickerSec == null) {
		} else {
			int hour = pickerHour.getValue();
			int min = pickerMin.getValue();
			int sec = pickerSec.getValue();
			// Example: 1, 2 and 3 give (3600 + 120 + 3) × 1000 = 3,723,000 ms.
			result = (hour * 60 * 60 + min * 60 + sec) * 1000;
		}
		return result;
	}

	private void updateTimerInfo(long miliseconds) {

		updateTimeSetView(miliseconds);
		updateInfoTextView(miliseconds);
	}

	private int getHours(long milliseconds) {

		// Gives whole hours only; getMinutes and getSeconds take the remainder by 60, e.g.
		// 5,400,000 ms gives 1 h, and 90 % 60 = 30 min.
		return (int) (milliseconds / ONE_HOUR_MILLISECONDS);
	}

	private int getMinutes(long milliseconds) {

		return (int) (milliseconds / ONE_MINUTE_MILLISECONDS) % 60;
	}

	private int getSeconds(long milliseconds) {

		return (int) (milliseconds / MILLISECONDS) % 60;
	}

	private void showPopUpCancelTimer() {

		// The right button cancels the running timer and the left one only closes the dialog; the
		// dialog is kept in a field so updateTimeSetView can close it when the countdown ends.
		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);
		OnClickListener onRbuttonListener = new OnClickListener() {

			@Override
			public void onClick(View view) {

				cancelCurrentTimer();
				commonDialog.dismiss();
			}
		};

		OnClickListener onLbuttonListener = new OnClickListener() {

			@Override
			public void onClick(View view) {

				commonDialog.dismiss();
			}
		};

		commonDialog.setDialog(R.string.cancel_timer_message, R.string.confirm, onRbuttonListener,
				R.string.cancel, onLbuttonListener);

		commonDialog.show();
	}

	private void cancelCurrentTimer() {

		// The countdown stops first so no queued tick redraws the old time, and the stored value
		// is zeroed before updateButtons runs so that isTimerSet reports no timer.
		cancelCountDownEvent();
		cancelTimer();

		triggerTime = 0;
		Spreference.setLong(this, Spreference.PREF_TIMER_VALUE, triggerTime);
		updateTimerInfo(0);
		enableTimeSetButton(true);
		updateButtons();
		// Tells the caller that its timer display is out of date.
		setResult(Sconfig.ACTIVITY_RESULT_NEED_TIMER_UI_UPDATE);
	}

	public void onClickMethod(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;

		case R.id.min_30:
			triggerTime = TIMER_30;
			updateTimeSetView(triggerTime);
			break;

		case R.id.min_60:
			triggerTime = TIMER_60;
			updateTimeSetView(triggerTime);
			break;

		case R.id.min_90:
			triggerTime = TIMER_90;
			updateTimeSetView(triggerTime);
			break;

		case R.id.min_120:
			triggerTime = TIMER_120;
			updateTimeSetView(triggerTime);
			break;

		case R.id.min_180:
			triggerTime = TIMER_180;
			updateTimeSetView(triggerTime);
			break;

		case R.id.min_set:
			isTimePickerShow = true;
			showTimePicker(isTimePickerShow);
			// Switching to the pickers clears any preset choice, so only picker changes count
			// toward the duration.
			triggerTime = 0;
			updateTimeSetView(triggerTime);
			updateButtons();
			break;

		case R.id.save_timer:
			// With a timer running, the left button asks to cancel it. With the pickers open, it
			// only copies their value into triggerTime and returns to the presets. Otherwise a
			// positive duration is scheduled and the screen closes.
			if (isTimerSet()) {
				showPopUpCancelTimer();
			} else if (isTimePickerShow) {
				triggerTime = getTimpickerValue();
				isTimePickerShow = false;
				updateTimeSetView(triggerTime);
				showTimePicker(isTimePickerShow);
				updateButtons();
			} else {

				if (triggerTime > 0) {
					showSettingToast(triggerTime);
					startTimer();
					setResult(Sconfig.ACTIVITY_RESULT_NEED_TIMER_UI_UPDATE);
					finish();
				} else {
					Toast.makeText(this, R.string.invalie_timer_set, Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.cancel_timer:
			// Closes the pickers without reading them, so triggerTime keeps whatever the picker
			// listeners last set.
			isTimePickerShow = false;
			showTimePicker(isTimePickerShow);
			updateButtons();
			break;

		default:
			break;
		}
	}
}
