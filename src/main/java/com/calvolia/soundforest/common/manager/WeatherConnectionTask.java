/*
 * Downloads the response of a given URL on a background AsyncTask and, for API type 1, parses it
 * into local weather data with LocalWeather. callAPI stores the context and the API type in fields
 * that the worker reads, then starts a new task on the thread pool. The outcome reaches
 * WwoApi.setApiResult on the main thread: 1 for a successful parse, 3 otherwise. A cancelled task
 * reports nothing.
 */
package com.calvolia.soundforest.common.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.weather.LocalWeather;
import com.calvolia.soundforest.common.util.weather.LocationSearch;
import com.calvolia.soundforest.common.util.weather.WwoApi;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeatherConnectionTask {

  LocalWeather.Data weather;
  LocationSearch.Data loc;

  Context context;
  WeatherAsynckTask wwoAsynckTask;

  /**
   * Only 1 selects parsing; any other value still opens the connection, but the task then reports
   * 3.
   */
  int apiType;

  /**
   * Each call creates a new task and overwrites the context and apiType fields that the worker
   * reads.
   */
  public void callAPI(Context context, String query, int apiType) {
    this.context = context;
    this.apiType = apiType;
    wwoAsynckTask = new WeatherAsynckTask();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      /** 11버전 이상에서는 execute멤버 메소드 대신 executeOnExecutor를 호출해야 한다. (개별적으로 처리할 경우에 한함) */
      wwoAsynckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    } else {
      wwoAsynckTask.execute(query);
    }
  }


  /*****************************************************************************************************************
   * Class for AsyncTask
   *****************************************************************************************************************/
  private class WeatherAsynckTask extends AsyncTask<String, Void, Integer> {

    /**
     * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so WwoApi gets no
     * result for that call.
     */
    @Override
    protected void onCancelled() {
      Log.i("AsyncTask", "onCancelled()");
      super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String ... urls) {
      Slog.i("AsyncTask", "doInBackground()");

      // 1: success, 3: failure
      if(isCancelled()) {
        return 3;
      }

      int result = 3;
      InputStream is = null;

      // A malformed URL throws MalformedURLException, which is an IOException, so it ends in
      // result 3 like a failed connection or read.
      try {
        String strUrl = urls[0];
        URL url = new URL(strUrl);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        is = connection.getInputStream();

        // api type 1: local weather
        if (1 == apiType) {

          LocalWeather parser = new LocalWeather(true, context);
          if(parser.getLocalWeatherData(is)) {
            result = 1;
          }

        }

      } catch (IOException e) {
        Slog.e("AsyncTask", ": " + e);
        result = 3;
      } finally {

        if(null != is) {
          try {
            is.close();
          } catch (IOException e) {
            // A failure while closing the stream turns even a successful parse into 3.
            result = 3;
            e.printStackTrace();
          }
        }
      }

      return result;
    } // doInBackground


    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);

      // Runs on the main thread and hands the status code, 1 or 3, to WwoApi.
      WwoApi.setApiResult(result);

      Slog.i("AsyncTask", "result:"+result);
    }

  }

}
