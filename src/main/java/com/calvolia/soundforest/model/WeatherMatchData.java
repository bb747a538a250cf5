/*
 * Bundles five int codes (weather code, icon, animation, background and blending code) into one
 * Parcelable record, so a matched set can be passed between components. Values are stored as given
 * with no range checks. setData fills all five at once, and each single setter changes one.
 */
package com.calvolia.soundforest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherMatchData implements Parcelable {

	private int weather_code;
	private int weather_icon;
	private int weather_anim;
	private int weather_bg;
	private int blending_code;

	public void setData(int w_code, int w_icon, int w_ani, int w_bg, int b_code) {
		this.weather_code = w_code;
		this.weather_icon = w_icon;
		this.weather_anim = w_ani;
		this.weather_bg = w_bg;
		this.blending_code = b_code;
	}

	public void setWeatherCode(int value) {
		this.weather_code = value;
	}

	public int getWeatherCode() {
		return this.weather_code;
	}

	public void setWeatherIcon(int value) {
		this.weather_icon = value;
	}

	public int getWeatherIcon() {
		return this.weather_icon;
	}

	public void setWeatherAni(int value) {
		this.weather_anim = value;
	}

	public int getWeatherAni() {
		return this.weather_anim;
	}

	public void setWeatherBg(int value) {
		this.weather_bg = value;
	}

	public int getWeatherBg() {
		return this.weather_bg;
	}

	public void setBlendingCode(int value) {
		this.blending_code = value;
	}

	public int getBlendingCode() {
		return this.blending_code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<WeatherMatchData> CREATOR = new Parcelable.Creator<WeatherMatchData>() {
		// Reads the five ints in the same order writeToParcel writes them. All fields are ints, so
		// reordering either side silently swaps values and no type check catches it.
		public WeatherMatchData createFromParcel(Parcel in) {
			WeatherMatchData m = new WeatherMatchData();
			m.weather_code = in.readInt();
			m.weather_icon = in.readInt();
			m.weather_anim = in.readInt();
			m.weather_bg = in.readInt();
			m.blending_code = in.readInt();
			return m;
		}

		public WeatherMatchData[] newArray(int size) {
			return new WeatherMatchData[size];
		}
	};


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.weather_code);
		dest.writeInt(this.weather_icon);
		dest.writeInt(this.weather_anim);
		dest.writeInt(this.weather_bg);
		dest.writeInt(this.blending_code);
	}
}
