/*
 * Robolectric tests of the biorhythm values for a birthday stored seven days back, and of
 * DateUtil's day counts across a leap year and the end of a month.
 */
package com.calvolia.soundforest.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BioRythmUtilsTest {

    @Test
    public void biorhythmFollowsTheDaysSinceTheBirthday() {
        Context context = RuntimeEnvironment.getApplication();
        // 7 days ago: a quarter of the 28-day emotional cycle, so its peak.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DAY_OF_MONTH, -7);
        // Stored under the birthday key in yyyyMMdd form, as today minus seven days.
        Spreference.setBase64String(context, "birthday", DateUtil.getYyyymmdd(birthday));

        BioRythmUtils bio = new BioRythmUtils(context);

        // sin(2π × 7 / 28) = sin(π/2) = 1, so emotion is exactly 100; the other two use 23- and
        // 33-day cycles.
        assertEquals(100.0, bio.getEmotion(), 1e-9);
        assertEquals(Math.sin(2 * Math.PI * 7 / 23) * 100, bio.getPhysical(), 1e-9);
        assertEquals(Math.sin(2 * Math.PI * 7 / 33) * 100, bio.getIntelligence(), 1e-9);
    }

    @Test
    public void daysAreCountedAcrossMonthsAndLeapDays() {
        // 2024 is a leap year, so a full year from 1 January spans 366 days.
        assertEquals(366, DateUtil.getDifferDays("20240101", "20250101"));
        // Going backwards gives a negative count; 2025 is not a leap year, so 28 February is one
        // day before 1 March.
        assertEquals(-1, DateUtil.getDifferDays("20250301", "20250228"));
        assertEquals("20250309", DateUtil.getYyyymmdd(new java.util.GregorianCalendar(2025, Calendar.MARCH, 9)));
    }
}
