/*
 * Computes biorhythm strengths as sine waves over the days between a stored birthday and today.
 * The constructor reads the birthday and counts the days once, so each getter reflects the day the
 * object was built. Each getter passes its cycle length to convertTimeToStrength.
 */
package com.calvolia.soundforest.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.calvolia.soundforest.common.manager.BlendingManager;

public class BioRythmUtils {
	Context context;
	/**
	 * Stays -1 when no birthday is stored.
	 */
	long diffday = -1;
	/**
	 * Cycle lengths in days, used as the divisor of the sine phase.
	 */
	private final int CYCLE_EMOTION = 28;
	private final int CYCLE_INTELLIGENCE = 33;
	private final int CYCLE_PHYSICAL = 23;
	int lifeTime;

	public BioRythmUtils(Context context) {
		this.context = context;
		String birthday = Spreference.getBase64String(context, Spreference.PREF_BIRTHDAY);
		if(!TextUtils.isEmpty(birthday))
			diffday = DateUtil.getDifferDays(birthday,
					DateUtil.getCurrentYyyymmdd());
	}

	/*
	 * 감성 적 바이오리듬 산출
	 */
	public double getEmotion() {
		return convertTimeToStrength(CYCLE_EMOTION);
	}

	/*
	 * 지성 적 바이오리듬 계산 - intellectual
	 */
	public double getIntelligence() {
		return convertTimeToStrength(CYCLE_INTELLIGENCE);
	}

	/*
	 * 신체적 바이오리듬 계산
	 */
	public double getPhysical() {
		return convertTimeToStrength(CYCLE_PHYSICAL);
	}

	public double convertTimeToStrength(int cycleLength) {
		double rtn = 0;
		// A day count of 0 or less yields BIO_INVALID. Otherwise the range is -100 to 100; for
		// example, 7 days on the 28-day cycle gives 2π·7/28 = π/2, sin = 1, so 100.
		if (0 < diffday) {
			double radian = (2 * Math.PI * diffday) / cycleLength;
			rtn = Math.sin(radian) * 100;
		}else
			rtn = BlendingManager.BIO_INVALID;
		return rtn;
	}
}
