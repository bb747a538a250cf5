/*
 * Plays a generated tone through a 16-bit mono PCM AudioTrack on a background AsyncTask. startPlay
 * cancels any earlier run, sets up the SoundUtils filter from the start frequency and the cut-off,
 * and posts a Runnable that starts a new task with the mode and the start frequency. Search mode
 * writes each freshly generated tone straight to the track. The other modes gather tone bytes in
 * the shared filteringBuffer and take them out as one chunk once FILTERING_BUFFER_SIZE bytes are
 * reached. Replay mode builds that chunk once and writes it repeatedly; the default mode keeps
 * regenerating, gathering and writing chunks. stopPlay cancels the run, and onCancelled releases
 * its track.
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

public class ProfileAudioTrackTask2 {
  /*****************************************************************************************************************
   * definitions
   *****************************************************************************************************************/
  // audio constants
  private final int SAMPLE_RATE = 44100;
  /**
   * Only handed to soundUtils.createFilter in startPlay; the track itself is opened mono.
   */
  private final int CHANNEL_STEREO = 2;
  private final int CONVERT_BYTE_ARRAY_SIZE = 256 * 1024; // 256K

  /**
   * Chunk threshold: a chunk is taken out of filteringBuffer once its position reaches this size.
   * The track's stream buffer is opened with this size too.
   */
  private final int FILTERING_BUFFER_SIZE = 128 * 1024;
  public final int AUDIO_TRACK_BUFFER_SIZE = 256 * 1024;

  /**
   * Mode values compared with params[0]. FILTER_ADJUST_FREQUENCY, like any value other than 1 and
   * 3, falls to the buffered else branch.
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
   * Conversion
   *****************************************************************************************************************/

  byte[] MyShortToByte(short[] buffer) {
    // Turns 16-bit samples into one byte each by dividing every sample by 1 plus the sample range
    // over 256. min and max start at 0, so the range always includes zero. An empty array gives
    // scaling 1 and an empty result.
    int N = buffer.length;
    float min, max;
    float[] f = new float [N];
    float scaling;

    min = max = 0;

    for (int i = 0; i < N; i++) {
      f[i] = buffer[i];
      if (f[i] > max) max = f[i];
      if (f[i] < min) min = f[i];
    }
    // For samples -1000 and 1000 the range is 2000 and scaling is 1 + 2000/256 = 8.8125. The byte
    // cast truncates toward zero, which gives -113 and 113.
    scaling = (1 + (max - min) / 256.0f);
    ByteBuffer byteBuf = ByteBuffer.allocate(N);

    for (int i = 0; i < N; i++) {

      byte b =  (byte)(f[i] / scaling);
      byteBuf.put(b);
    }

    return byteBuf.array();
  }







  /*****************************************************************************************************************
   * Class for AsyncTask
   *****************************************************************************************************************/
  public class AudioTrackAsyncTask extends AsyncTask<Integer, Integer, Void> {
    // This run's own track: after a quick restart the shared field already holds the next run's.
    private AudioTrack track;

    /**
     * Runs on the main thread after a cancelled doInBackground returns. Because track is assigned
     * before the first cancellation check in doInBackground, even a run cancelled right after
     * starting has its track released here.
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



      int min_buffer_size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

      // The track buffer is FILTERING_BUFFER_SIZE bytes, the same as the smallest chunk the
      // buffered modes write.
      track = audioTrack = new AudioTrack(
          AudioManager.STREAM_MUSIC
          , SAMPLE_RATE
          , AudioFormat.CHANNEL_CONFIGURATION_MONO
          , AudioFormat.ENCODING_PCM_16BIT
          , FILTERING_BUFFER_SIZE
          , AudioTrack.MODE_STREAM);

      audioTrack.play();

      if(isCancelled() || audioTrack == null) {
        return null;
      }

      boolean DONE = false;

      byte[] secToneByte = null;

      // Search mode copies params[1] into genFrequency and writes each regenerated tone directly,
      // without the filtering buffer.
      if(FILTER_SEARCH_FREQUENCY == params[0]) {

        genFrequency = params[1];

        while(!DONE && !isCancelled()) {

          Slog.i("genFrequency: "+genFrequency);

          byte[] convertByte = soundUtils.frequencyGenerator(genFrequency, DEFAULT_DECIBEL);

            if((audioTrack != null && convertByte != null)) {
              audioTrack.write(convertByte, 0, convertByte.length);
            }
        }

      } else if(FILTER_REPLAY_FREQUENCY == params[0]) {

        Slog.i("AudioTask", "replay");

        if(!isCancelled()) {

          // The filter info is refreshed only for a positive cut-off, and before the single tone
          // is generated.
          if(genCutOffFrequency > 0) {
            soundUtils.setFilterInfo(genFrequency, genFrequency, genCutOffFrequency, genCutOffFrequency);
          }

          secToneByte = soundUtils.frequencyGenerator(genFrequency, DEFAULT_DECIBEL);
          byte[] convertByte = null;

          // fill the filtering buffer once with the tone
          while(!DONE) {

            if (isCancelled()) {
              return null;
            }

            synchronized(filteringBuffer) {

              // put throws BufferOverflowException when the tone is longer than the space left. A
              // chunk is drained as soon as position reaches 131,072, so more than 131,072 of the
              // 262,144 bytes are free before each put, and any tone up to that length fits.
              filteringBuffer.put(secToneByte);

              filteringBuffer.notifyAll();
              Slog.i("AudioTask", "put");
            }

            // Once at least FILTERING_BUFFER_SIZE bytes are gathered, all of them become the clip,
            // not just the threshold amount; flip, get and compact leave the buffer empty at
            // position 0.
            if(filteringBuffer.position() >= FILTERING_BUFFER_SIZE) {

              byte[] temp = new byte[filteringBuffer.position()];
              synchronized(filteringBuffer) {
                filteringBuffer.flip();
                filteringBuffer.get(temp,0, temp.length);
                filteringBuffer.compact();
                filteringBuffer.notifyAll();
                Slog.i("AudioTask", "get");
              }

              synchronized(FILTERING) {
                if(isCancelled()) {
                  return null;
                } else {
                  Slog.i("AudioTask", "frequencyFilter");
                  convertByte = temp;
                  DONE = true;
                }
              }
            }
          }

          // replay the buffered clip until cancelled
          DONE = false;
          // Writes the whole clip again and again until cancelled; each write blocks until the
          // track has room.
          while(!DONE && !isCancelled()) {
            if(audioTrack != null && convertByte != null) {
              audioTrack.write(convertByte, 0, convertByte.length);
              Slog.i("AudioTask", "write");
            }
          }
        }

      } else {

        // The default mode reapplies the filter info on every pass, even for a zero cut-off, and
        // then regenerates the tone, so frequency and cut-off changes reach the next chunk.
        while(!DONE && !isCancelled()) {

          soundUtils.setFilterInfo(genFrequency, genFrequency, genCutOffFrequency, genCutOffFrequency);

          byte[] toneByte = soundUtils.frequencyGenerator(genFrequency, DEFAULT_DECIBEL);

          synchronized(filteringBuffer) {

            filteringBuffer.put(toneByte);

            filteringBuffer.notifyAll();
          }

          // With a 50,000-byte tone, position goes 50,000, then 100,000, then 150,000; at 150,000
          // all 150,000 bytes are drained and written as one chunk, and filling restarts from
          // zero.
          if(filteringBuffer.position() >= FILTERING_BUFFER_SIZE) {

            if(isCancelled()) {
              return null;
            }

            byte[] temp = new byte[filteringBuffer.position()];
            synchronized(filteringBuffer) {
              filteringBuffer.flip();
              filteringBuffer.get(temp,0, temp.length);
              filteringBuffer.compact();
              filteringBuffer.notifyAll();
            }

            // The hand-off of a drained chunk runs under the FILTERING lock. The cancel checks
            // inside it keep a cancelled run from writing its last chunk.
            synchronized(FILTERING) {
              if(isCancelled()) {
                return null;
              } else {
                byte[] convertByte = temp.clone();

                if(audioTrack != null && convertByte != null) {
                  if(isCancelled()) {
                    return null;
                  } else {
                    audioTrack.write(convertByte, 0, convertByte.length);
                  }
                }
              }
            }
          }
        }
      }

      return(null);
    } // doInBackground


    /**
     * Reached only by a run that was not cancelled; the track is released in onCancelled, not
     * here.
     */
    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      Log.i("AsyncTask", "onPostExecute()");
    }
  }

  private AudioTrackAsyncTask audioTrackAsyncTask = null;
  private Handler startHandler;
  private AudioTrack audioTrack;

  public void setContext(Context context) {
    this.context = context;
  }



  /**
   * Needs a thread with a Looper, because new Handler() binds to the caller's. A cut-off set
   * beforehand through setGeneratingCutOffFrequency goes into the initial filter info. The start
   * is posted so stopPlay can still drop it, and the thread pool lets the new task start while a
   * cancelled run is still leaving its loop.
   */
  public void startPlay(final Context context, final int filter_type, final int start_freq) {

    stopPlay();
    this.context = context;
    soundUtils.createFilter(SAMPLE_RATE, CHANNEL_STEREO);
    genFrequency = start_freq;
    soundUtils.setFilterInfo(start_freq, start_freq, genCutOffFrequency, genCutOffFrequency);
    soundUtils.setAnalyzeUnit(100);

    startHandler = new Handler();
    startHandler.post(new Runnable() {
      public void run() {
        audioTrackAsyncTask = new AudioTrackAsyncTask();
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
   * The shared field is cleared only in onCancelled, so this can return true until that callback
   * has run after stopPlay. A paused track returns false.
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
   * Read by the worker as it regenerates tones, so the setters act on a running search or
   * default-mode run.
   */
  private int genFrequency;
  private int genCutOffFrequency;
  public void setGeneratingFrequency(int genFrequency) { this.genFrequency = genFrequency; }
  public void setGeneratingCutOffFrequency(int genCutOffFrequency) { this.genCutOffFrequency = genCutOffFrequency; }

  private SoundUtils soundUtils = new SoundUtils();

  /**
   * Twice the chunk threshold, so one more tone still fits when the position is just below the
   * threshold. The buffer belongs to this object, not to a run, so bytes gathered by a run
   * cancelled mid-fill are still at the front when the next run starts.
   */
  private ByteBuffer filteringBuffer = ByteBuffer.allocate(FILTERING_BUFFER_SIZE * 2);

  /**
   * cancel(true) interrupts the worker, whose loops exit at the next isCancelled check; clearing
   * the reference makes a repeated call a no-op.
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
