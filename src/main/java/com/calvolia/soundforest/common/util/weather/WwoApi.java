package com.calvolia.soundforest.common.util.weather;

import android.content.Context;
import android.text.TextUtils;

import com.calvolia.soundforest.common.manager.WeatherConnectionTask;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;

/**
 * Asks World Weather Online for the local weather at a pair of coordinates. The service's address
 * is the "wwo_api_url" preference, the public service when that is empty; the result code of the
 * last request (1 success, 3 failure) reaches the listener.
 */
public class WwoApi {
	public static final String PREF_API_URL = "wwo_api_url";
	private static final String FREE_API_URL = "http://api.worldweatheronline.com/free/v2/weather.ashx";
	private static final String PREMIUM_API_URL = "http://api.worldweatheronline.com/premium/v1/weather.ashx";

	private static OnGetApiResultListener onGetApiResultListener = null;

	private boolean freeAPI;
	private Context context;

	public WwoApi(boolean freeAPI, Context context) {
		this.freeAPI = freeAPI;
		this.context = context;
	}

	public void updateWeather(Context context, String latitude, String longitude) {
		String baseUrl = Spreference.getString(context, PREF_API_URL);
		if (TextUtils.isEmpty(baseUrl)) {
			baseUrl = freeAPI ? FREE_API_URL : PREMIUM_API_URL;
		}
		String query = baseUrl + "?q=" + latitude + "," + longitude + "&format=json&num_of_days=1&key="
				+ context.getString(R.string.wwo_api_key);
		new WeatherConnectionTask().callAPI(context, query, 1);
	}

	public static void setApiResult(int result) {
		if (onGetApiResultListener != null) {
			onGetApiResultListener.onResult(result);
		}
	}

	public interface OnGetApiResultListener {
		public void onResult(int resultCode);
	}

	public void setOnGetApiResultListener(OnGetApiResultListener listener) {
		onGetApiResultListener = listener;
	}
}
