/*
 * Plays a continuous generated tone through a streaming AudioTrack on a background AsyncTask.
 * startPlay cancels any earlier run and sets up the shared SoundUtils filter from the start
 * frequency and the cut-off. It then posts a Runnable that creates and starts a new
 * AudioTrackAsyncTask with the mode and the start frequency. The worker opens a mono 44.1 kHz
 * track and keeps writing bytes from soundUtils.frequencyGenerator until it is cancelled; the mode
 * decides whether the tone is regenerated on each pass or generated once. genFrequency,
 * genCutOffFrequency, soundUtils and the audioTrack field are shared between the caller's thread
 * and the worker; stopPlay cancels the run and onCancelled releases its track.
 */
package com.calvolia.soundforest.common.manager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.calvolia.elephant.common.util.SoundUtils;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Slog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ProfileAudioTrackTask {
  /*****************************************************************************************************************
  * definitions
  *****************************************************************************************************************/
  // audio constants
  private final int SAMPLE_RATE = 44100;
  /**
   * Only handed to soundUtils.createFilter in startPlay; the track itself is opened with a mono
   * channel mask.
   */
  private final int CHANNEL_STEREO = 2;
  private final int CONVERT_BYTE_ARRAY_SIZE = 256 * 1024; // 256K

  private final int FILTERING_BUFFER_SIZE = 64 * 1024;
  /**
   * Byte size of the track's stream buffer. In MODE_STREAM a write blocks once this buffer is
   * full, and that is what paces the generating loops.
   */
  public final int AUDIO_TRACK_BUFFER_SIZE = 192 * 1024;

  /**
   * Mode values compared with params[0] in doInBackground. FILTER_ADJUST_FREQUENCY has no branch
   * of its own, so it takes the regenerating else branch, as does any value other than 1 and 3.
   */
  public final int FILTER_SEARCH_FREQUENCY = 0x01;
  public final int FILTER_ADJUST_FREQUENCY = 0x02;
  public final int FILTER_REPLAY_FREQUENCY = 0x03;

  private String realPath;

  // audio variables | private
  private int minBufferSize = 0;
  private boolean isSeeking = false;

  private InputStream    inputStream = null;
  private DataInputStream dataInputStream = null;
  private CommonUtils commonUtils = new CommonUtils();
  private Context context;
  private int frameSize = 0;

  private int leftHz;
  private int rightHz;
  private int leftAdjustValue;
  private int rightAdjustValue;
  private int frequencyChangeTime;
  private float totalMs;
  private boolean needFiltering;

  private Object FILTERING = new Object();

  /**
   * Second argument of every frequencyGenerator call in this class.
   */
  private int DEFAULT_DECIBEL = 40;
  private int minBuffSize = 0;
  private long fileLengthBytes = 0L;
  private int inputStreamReadBytes = -1;
  private byte[] readByteArray = null;
  private boolean isPlayer = true;
  private boolean volumeInitial = false;


  /*****************************************************************************************************************
  * Class for AsyncTask
  *****************************************************************************************************************/
  public class AudioTrackAsyncTask extends AsyncTask<Integer, Integer, Void> {
    // This run's own track: after a quick restart the shared field already holds the next run's.
    private AudioTrack track;

    /**
     * AsyncTask runs this on the main thread once a cancelled doInBackground has returned. A run
     * cancelled before it created a track has track null and releases nothing. The shared field is
     * cleared only when it still refers to this run's track.
     */
    @Override
    protected void onCancelled() {
      Log.i("AsyncTask", "onCancelled()");
      super.onCancelled();

      if(track != null) {
        track.stop();
        track.flush();
        track.release();
        if(audioTrack == track) audioTrack = null;
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Integer ... params) {
      Log.i("AsyncTask", "doInBackground()");
      if(isCancelled()) {
        return null;
      }

      // The track is stored both in this run's own field and in the shared one that isPlaying
      // reads.
      track = audioTrack = new AudioTrack(
          AudioManager.STREAM_MUSIC
          , SAMPLE_RATE
          , AudioFormat.CHANNEL_OUT_MONO
          , AudioFormat.ENCODING_DEFAULT
          , AUDIO_TRACK_BUFFER_SIZE
          , AudioTrack.MODE_STREAM);

      if(audioTrack != null) {
        audioTrack.play();
      } else {
        return null;
      }

      // the loops below only end when the task is cancelled
      boolean DONE = false;

      // Search mode copies params[1] into the shared genFrequency and regenerates the tone on
      // every pass, so setGeneratingFrequency calls made during the run change the pitch; no
      // filter info is set in this branch.
      if(FILTER_SEARCH_FREQUENCY == params[0]) {

        genFrequency = params[1];

        while(!DONE && !isCancelled()) {

          Slog.i("genFrequency: "+genFrequency);

          byte[] convertByte = soundUtils.frequencyGenerator(genFrequency, DEFAULT_DECIBEL);

          if((audioTrack != null) && convertByte != null) {
            audioTrack.write(convertByte, 0, convertByte.length);
          }
        }

      } else if(FILTER_REPLAY_FREQUENCY == params[0]) {

        // Replay mode generates the clip once from genFrequency as it stands now and writes the
        // same array over and over, so later frequency changes are not heard until a new run
        // starts.
        if(!isCancelled()) {

          ByteBuffer filteringBuffer = ByteBuffer.allocate(1024 * 128);

          byte[] convertByte = soundUtils.frequencyGenerator(genFrequency, DEFAULT_DECIBEL);
          if(genCutOffFrequency > 0) {
            soundUtils.setFilterInfo(genFrequency, genFrequency, genCutOffFrequency, genCutOffFrequency);
          }

          while(!DONE && !isCancelled()) {
            if(audioTrack != null && convertByte != null) {
              audioTrack.write(convertByte, 0, convertByte.length);
            }
          }
        }

      } else {

        ByteBuffer filteringBuffer = ByteBuffer.allocate(1024 * 128);

        // Each pass rereads genFrequency and genCutOffFrequency and regenerates the tone; a
        // cut-off of zero or less leaves the filter info from startPlay untouched.
        while(!DONE && !isCancelled()) {

            byte[] convertByte = soundUtils.frequencyGenerator(genFrequency, DEFAULT_DECIBEL);
            if(genCutOffFrequency > 0) {
              soundUtils.setFilterInfo(genFrequency, genFrequency, genCutOffFrequency, genCutOffFrequency);
            }

              if ((audioTrack != null) && convertByte != null) {
                audioTrack.write(convertByte, 0, convertByte.length);
              }
        }
      }

      return(null);
    } // doInBackground


    /**
     * AsyncTask calls this only for a run that ended without being cancelled; a cancelled run is
     * torn down in onCancelled instead.
     */
    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      Log.i("AsyncTask", "onPostExecute()");

      audioTrack.stop();
      audioTrack.flush();
      audioTrack.release();
      audioTrack = null;
    }
  }

  private AudioTrackAsyncTask audioTrackAsyncTask = null;
  private Handler startHandler;
  private AudioTrack audioTrack;

  public void setContext(Context context) {
    this.context = context;
  }



  /**
   * The filter is set up before the task starts, so setGeneratingCutOffFrequency must be called
   * before this. new Handler() binds to the calling thread's Looper, so this must be called from a
   * thread that has one. A run that is still playing or waiting to start is stopped first.
   */
  public void startPlay(final Context context, final int filter_type, final int start_freq) {

    // Cancels the previous run and drops its pending start before the shared filter state is
    // rewritten for the new run.
    stopPlay();
    this.context = context;
    soundUtils.createFilter(SAMPLE_RATE, CHANNEL_STEREO);
    genFrequency = start_freq;
    soundUtils.setFilterInfo(start_freq, start_freq, genCutOffFrequency, genCutOffFrequency);
    soundUtils.setAnalyzeUnit(100);

    // Starting the task through a posted Runnable lets a later stopPlay remove it with
    // removeCallbacksAndMessages before the task even exists.
    startHandler = new Handler();
    startHandler.post(new Runnable() {
      public void run() {
        audioTrackAsyncTask = new AudioTrackAsyncTask();
        // The thread pool lets the new task start while a cancelled one is still leaving its write
        // loop; the serial default executor would queue it behind that one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          /** 11버전 이상에서는 execute멤버 메소드 대신 executeOnExecutor를 호출해야 한다. (개별적으로 처리할 경우에 한함) */
          audioTrackAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filter_type, start_freq);
        } else {
          audioTrackAsyncTask.execute(filter_type, start_freq);
        }
      }
    });
  }


  /**
   * The shared field is cleared only in onCancelled on the main thread, so right after stopPlay
   * this can still return true until that callback has run. A paused track returns false.
   */
  public boolean isPlaying() {
    boolean result = false;

    if(audioTrack != null) {
      // A stopped track counts as playing here too.
      if(AudioTrack.PLAYSTATE_PLAYING == audioTrack.getPlayState() || AudioTrack.PLAYSTATE_STOPPED == audioTrack.getPlayState()) {
        result = true;
      }
    }

    return result;
  }


  /**
   * Read by the worker on each pass of the search and else branches, so the setters take effect
   * without restarting playback.
   */
  private int genFrequency;
  private int genCutOffFrequency;
  public void setGeneratingFrequency(int genFrequency) { this.genFrequency = genFrequency; }
  public void setGeneratingCutOffFrequency(int genCutOffFrequency) { this.genCutOffFrequency = genCutOffFrequency; }

  private SoundUtils soundUtils = new SoundUtils();

  /**
   * cancel(true) also interrupts the worker. Its loop exits at the next isCancelled check, and the
   * track is released later in onCancelled. Clearing the reference makes a second call a no-op.
   */
  public void stopPlay() {
    Log.i("AudioTrackManager", "stopPlay()");
    // A start still waiting to run is dropped too.
    if(null != startHandler) startHandler.removeCallbacksAndMessages(null);
    if(null != audioTrackAsyncTask) {
      audioTrackAsyncTask.cancel(true);
      audioTrackAsyncTask = null;
    }
  }


}
