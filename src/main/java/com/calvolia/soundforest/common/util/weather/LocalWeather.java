/*
 * Parses a weather answer stream into a weather code and a Celsius temperature and, only when both
 * parse, saves them to preferences. The whole stream is buffered and decoded as UTF-8 first, then
 * the first entry of current_condition is read.
 */
package com.calvolia.soundforest.common.util.weather;

import android.content.Context;

import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads World Weather Online's JSON answer ({"data":{"current_condition":[{"weatherCode":..,
 * "temp_C":..}]}}) and stores the weather code and temperature.
 */
public class LocalWeather {
	private Context context;

	public LocalWeather(boolean freeAPI, Context context) {
		this.context = context;
	}

	/**
	 * Holder for one parse; both fields stay 0 until filled.
	 */
	public static class Data {
		public int weatherCode;
		public int temperature;
	}

	/**
	 * Returns false, storing nothing, when the answer is not the expected JSON.
	 */
	public boolean getLocalWeatherData(InputStream is) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// The stream is read to its end but not closed here.
		while ((read = is.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		Data weather = new Data();
		try {
			JSONObject current = new JSONObject(bytes.toString("UTF-8")).getJSONObject("data")
					.getJSONArray("current_condition").getJSONObject(0);
			// getString also accepts a JSON number and gives its text, but a decimal such as 12.5
			// fails parseInt and the method returns false.
			weather.weatherCode = Integer.parseInt(current.getString("weatherCode"));
			weather.temperature = Integer.parseInt(current.getString("temp_C"));
		} catch (JSONException | NumberFormatException e) {
			Slog.e("LocalWeather", "parse: " + e);
			return false;
		}
		// Written only after both values parse, so a bad answer leaves the earlier stored values
		// in place.
		Spreference.setInt(context, Spreference.PREF_WWO_WEATHER_CODE, weather.weatherCode);
		Spreference.setInt(context, Spreference.PREF_WEATHER_TEMPERATURE, weather.temperature);
		return true;
	}
}
