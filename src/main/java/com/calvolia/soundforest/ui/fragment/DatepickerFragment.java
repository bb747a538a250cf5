/*
 * Shows a spinner-style date picker for a birthday and keeps every pick between year 1900 and
 * today's date. onCreateView captures today's date and the saved birthday string from preferences
 * before initViewElement runs, because initBirthday needs both to seed the picker. Each init call
 * passes dateChangedListener again so the range check stays attached. getSelectedDate reads the
 * picker back as a string through DateUtil, and resetBirthday puts the picker back to today.
 * changeDivider reaches the picker's private spinner row by reflection to recolor its dividers.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.DateUtil;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class DatepickerFragment extends Fragment {
    private final int MINIMUM_YEAR = 1900;

    View thisView = null;
    Context context = null;
    DatePicker datePicker;
    /**
     * Captured once in onCreateView and used as the upper bound, so "today" does not advance while
     * the fragment stays alive.
     */
    Date currentDate = null;
    Date savedDate = null;
    /**
     * Expected to hold at least eight digits laid out as year, month and day; initBirthday slices
     * it by fixed positions.
     */
    private String savedBirthday = null;
    View centerView;
    TextView centerNext;
    TextView centerPrev;
    TextView centerToday;
    View leftView;
    TextView leftToday;
    TextView leftNext;
    TextView leftPrev;
    View rightView;
    TextView rightNext;
    TextView rightPrev;
    TextView rightToday;

    int changedYear;
    int changedMonth;
    int changeDay;

    /**
     * Keeps picks between MINIMUM_YEAR and today's year. A year below the minimum jumps to today's
     * year and keeps the chosen month and day. A date past today, in a later year or later in this
     * year, resets the whole date to today. Passing this listener back to init keeps it attached
     * after the reset.
     */
    private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (MINIMUM_YEAR > year) {
                view.init(CommonUtils.getYear(currentDate), monthOfYear, dayOfMonth, this);
            } else if (year > CommonUtils.getYear(currentDate)) {
                // CommonUtils.getMonth is lowered by one because DatePicker months are zero-based,
                // and the same adjustment appears in every init call here.
                view.init(CommonUtils.getYear(currentDate), CommonUtils.getMonth(currentDate) - 1, CommonUtils.getDay(currentDate), this);
            } else if (year == CommonUtils.getYear(currentDate)  && monthOfYear > CommonUtils.getMonth(currentDate) - 1) {
                view.init(CommonUtils.getYear(currentDate), CommonUtils.getMonth(currentDate) - 1, CommonUtils.getDay(currentDate), this);
            } else if (year == CommonUtils.getYear(currentDate)  && monthOfYear == CommonUtils.getMonth(currentDate) - 1 && dayOfMonth > CommonUtils.getDay(currentDate) ) {
                view.init(CommonUtils.getYear(currentDate), CommonUtils.getMonth(currentDate) - 1, CommonUtils.getDay(currentDate), this);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        // The root is not attached to the container here, because the fragment framework adds the
        // returned view itself.
        thisView = inflater.inflate(R.layout.fragment_date_picker, container, false);
        currentDate = CommonUtils.getCurrentDate();
        savedBirthday = Spreference.getBase64String(context, Spreference.PREF_BIRTHDAY);
        // Must run after currentDate and savedBirthday are set, because initBirthday reads both.
        initViewElement(thisView);

        return thisView;
    }

    private void initViewElement(View view) {
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setSpinnersShown(true);
        initBirthday();

        // Runs after init so that the spinners it looks up are already in place.
        changeDivider();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Searches only the fields declared on the picker's runtime class for one named mSpinners. If
     * no field has that name, nothing is recolored. Any exception, such as a failed cast, is
     * swallowed, and the picker keeps its default dividers. All three children get the same color,
     * so their order only decides which variable holds which spinner.
     */
    private void changeDivider() {
        try {
            Field[] datePickerFields = datePicker.getClass().getDeclaredFields();
            for (Field datePickerField : datePickerFields) {
                if ("mSpinners".equals(datePickerField.getName())) {
                    datePickerField.setAccessible(true);
                    new Object();
                    Object dayPickerObj = datePickerField.get(datePicker);
                    LinearLayout mSpinners = (LinearLayout) dayPickerObj;

                    NumberPicker monthNumberPicker = (NumberPicker) mSpinners.getChildAt(0);
                    NumberPicker dayNumberPicker = (NumberPicker) mSpinners.getChildAt(1);
                    NumberPicker yearNumberPicker = (NumberPicker) mSpinners.getChildAt(2);

                    CommonUtils.setNumberPickerDividerColor(context, monthNumberPicker);
                    CommonUtils.setNumberPickerDividerColor(context, dayNumberPicker);
                    CommonUtils.setNumberPickerDividerColor(context, yearNumberPicker);
                    // Stops after the first field that matches.
                    break;
                }
            }

        } catch (Exception e) {
            /* XXX: DO NOTHING SPECIAL */
        }
    }

    /**
     * The month passes through unchanged, because DatePicker and Calendar both count months from
     * zero. Calendar.set changes only year, month and day, so the time of day stays at the current
     * time.
     */
    public String getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        Slog.i("DatePicker", "y=" + datePicker.getYear() + ", m=" + datePicker.getMonth() + ", d=" + datePicker.getDayOfMonth());
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        DateUtil.getYyyymmdd(calendar);
        String selectedDate = DateUtil.getYyyymmdd(calendar);

        return selectedDate;
    }

    /**
     * Does nothing before the view exists, because datePicker is still null then. A saved string
     * is cut at positions 0-4, 4-6 and 6-8, so month digits 03 become index 2. A string shorter
     * than eight characters throws StringIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    public void initBirthday() {
        if (null != datePicker) {
            if (TextUtils.isEmpty(savedBirthday)) {
                datePicker.init(CommonUtils.getYear(currentDate), CommonUtils.getMonth(currentDate) - 1, CommonUtils.getDay(currentDate), dateChangedListener);
            } else {
                String yyyy = savedBirthday.substring(0, 4);
                String mm = savedBirthday.substring(4, 6);
                String dd = savedBirthday.substring(6, 8);
                datePicker.init(Integer.valueOf(yyyy), Integer.valueOf(mm) - 1, Integer.valueOf(dd), dateChangedListener);
            }
        }
    }

    /**
     * Moves the picker to the date captured in onCreateView and keeps the range listener attached.
     */
    public void resetBirthday() {
        if (null != datePicker) {
            datePicker.init(CommonUtils.getYear(currentDate), CommonUtils.getMonth(currentDate)- 1, CommonUtils.getDay(currentDate), dateChangedListener);
        }
    }

}
