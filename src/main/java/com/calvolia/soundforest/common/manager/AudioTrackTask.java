/*
 * Plays one audio file at a time through an `AudioTrack` on a background `AsyncTask`, with an
 * optional frequency filter applied to the PCM before it is written. In player mode (`isPlayer`
 * true), `AudioTrackAsyncTask` either decodes MP3 with `MPG123` or streams the file's bytes
 * directly. Otherwise `AudioTrackOggAsyncTask` decodes with `Vorbis`. UI threads and the worker
 * thread share state through fields: the task reads `seekingPosition`, `needFiltering`,
 * `isSeeking` and the track's play state, and it writes `totalMs`. When a task finishes normally,
 * `executeNextProcess` either calls back the hosting activity or restarts the same file. When a
 * task is cancelled, only cleanup runs and no next step follows.
 */
package com.calvolia.soundforest.common.manager;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvolia.elephant.common.util.MPG123;
import com.calvolia.elephant.common.util.SoundUtils;
import com.calvolia.elephant.common.util.Vorbis;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.model.AudioTrackData;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.ui.BlendingActivity;
import com.calvolia.soundforest.ui.BlueBlendingListActivity;
import com.calvolia.soundforest.ui.PlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioTrackTask {
    private AudioTrack audioTrack;
    private AudioTrackAsyncTask audioTrackAsyncTask;
    private AudioTrackOggAsyncTask audioTrackOggAsyncTask;
    private Handler startHandler;
    /**
     * The filter setup and the raw byte path assume this rate and stereo layout. The MP3 and Ogg
     * paths instead size their track from the decoder's own rate and channel count.
     */
    private final int SAMPLE_RATE = 44100;
    private final int CHANNEL_STEREO = 2;
    /**
     * With filtering on, the raw path collects at least this many bytes before it runs the filter
     * once over the whole block.
     */
    public int FILTERING_BUFFER_SIZE = 65536;
    public final int CONVERT_BYTE_ARRAY_SIZE = 62144;
	/**
	 * Evaluated once at construction as 65536 * 2 = 131072 bytes. Assigning a new
	 * `FILTERING_BUFFER_SIZE` afterwards does not change it.
	 */
	public int AUDIO_TRACK_BUFFER_SIZE = FILTERING_BUFFER_SIZE * 2;
    private int musicRawId;
    /**
     * `duration` and `fileSize` are set only for non-MP3 files in player mode. They give the byte
     * rate that maps milliseconds to file offsets.
     */
    private long duration;
    private long fileSize;
    private MPG123 mpg123;
    private Vorbis vorbis;

    private boolean needFiltering;
    private boolean isSeeking = false;
    /**
     * Playback position in milliseconds. The worker thread writes it, `getCurrentPlayingTime`
     * reads it, and the end and cancel paths reset it to 0.
     */
    private float totalMs;
    private InputStream  inputStream = null;
    private FileOutputStream waveFos;

    private int currentVolume;
    private Context context;

    private SoundUtils soundUtils = new SoundUtils();
    /**
     * Running count of bytes read from `inputStream` on the raw path, used to derive `totalMs`.
     */
    private int inputStreamReadBytes    = -1;
    private boolean needDecoding = false;
    private boolean isPause = false;
    /**
     * -1 means no seek is pending. Any value above -1 is a target in milliseconds that the
     * playback loop consumes and then resets to -1.
     */
    private int seekingPosition = -1;
    private String filePath = "";
    private boolean isPlayer = false;
    /**
     * Ensures the Ogg task applies the volume passed to it only once per playback. The end and
     * cancel paths clear it.
     */
    private boolean volumeInitial = false;
    private boolean needPlayNext = false;
    
    public void setContext(Context context) {
    	this.context = context;
    }
    
    /**
     * Player-mode entry. MP3 is decoded, while any other type is streamed raw using the given
     * `duration` and `fileSize`. Filtering starts enabled, and the volume argument is -1.
     */
    public boolean startPlay(Context context, String filePath, int musicMineType, float seekbarPosition, long duration, long fileSize) {
    	this.context = context;
        if( TextUtils.isEmpty(filePath) ){
            return false;
        }

        this.filePath = filePath;
        if (AudioTrackData.MINE_MP3 == musicMineType) {
            this.needDecoding = true;
        } else {
        	this.needDecoding = false;
        	this.duration = duration;
        	this.fileSize = fileSize;
        }
		// The raw path reads `needFiltering` for every chunk, so it is set here before the task
		// starts.
		this.needFiltering = true;
        this.isPlayer = true;
		startPlay((int)seekbarPosition);

		return true;
	}
	
	/**
	 * Entry for non-player screens. This path always decodes through the Ogg task, and the given
	 * volume is applied once the track exists.
	 */
	public boolean startPlay(Context context, String filePath, float seekbarPosition,int volume, boolean needFiltering) {
        this.context = context;
		Slog.i("startPlay()", "startPlay path=" + filePath);
        this.filePath = filePath;
        this.needDecoding = true;
		this.needFiltering = needFiltering;
        this.isPlayer = false;
        this.currentVolume = volume;
        startPlay((int)seekbarPosition, currentVolume);

		return true;
	}

    private void startPlay(int seekbarPosition) {
        startPlay(seekbarPosition, -1);
    }

    /**
     * The start is posted instead of run directly, so that `stopPlay` can drop it with
     * `removeCallbacksAndMessages` if it has not run yet.
     */
    private void startPlay(final int seekbarPosition, final int volume) {
        // `new Handler()` binds to the calling thread's `Looper`, so the public `startPlay`
        // methods must be called from a thread that has one, such as the UI thread.
        startHandler = new Handler();
        startHandler.post(new Runnable() {
            @Override
            public void run() {

                if( isPlayer ){
            		audioTrackAsyncTask = new AudioTrackAsyncTask();
                    // On `HONEYCOMB` and later, plain `execute` runs tasks one after another. The
                    // thread pool lets this task run alongside other `AsyncTask`s.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        audioTrackAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, seekbarPosition);
                    } else {
                        audioTrackAsyncTask.execute(seekbarPosition);
                    }
                } else {
                	audioTrackOggAsyncTask = new AudioTrackOggAsyncTask();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        audioTrackOggAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, seekbarPosition, volume);
                    } else {
                    	audioTrackOggAsyncTask.execute(seekbarPosition, volume);
                    }
                }
            }
        });
    }
	
	/**
	 * Sets up the filter for 44100 Hz stereo and then decides `needFiltering` from the stored
	 * profiles. When the current profile is the default one, filtering turns off.
	 */
	public void setFilterInfo() {
		soundUtils.createFilter(SAMPLE_RATE, CHANNEL_STEREO);
		soundUtils.setAnalyzeUnit(100);
		int currentProfileId = Spreference.getInt(context, Spreference.PREF_CURENT_PROFILE_DBID);
		int defaultProfileId = Spreference.getInt(context, Spreference.PREF_DEFAULT_PROFILE_DBID);

		// If the current id is -1 and differs from the default id, neither branch runs and
		// `needFiltering` keeps its previous value.
		if (defaultProfileId == currentProfileId) {
			needFiltering = false;
		} else if (-1 != currentProfileId) {
			DatabaseManager dbMgr = new DatabaseManager(context);
			dbMgr.open();
			ProfileItemData profile = dbMgr.getProfileById(currentProfileId);
			if (null != profile) {
				// The profile's frequency and adjust values are each passed twice, once per
				// channel pair slot. Filtering turns on only when the profile row exists.
				soundUtils.setFilterInfo(
						profile.getFrequency(), 
						profile.getFrequency(), 
						profile.getAdjust() , 
						profile.getAdjust());
				needFiltering = true;
			}
			dbMgr.close();
		}
	}

    /**
     * Acts only on a playing track. The worker loops notice the paused state and stop writing
     * until `restartPlay` resumes the track.
     */
    public void pausePlay() {
        if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.pause();
            isPause = true;
        }
    }

    public void restartPlay() {
        Log.i("AudioTrackManager", "restartPlay()");

        if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
            audioTrack.play();
            isPause = false;
        }
    }

    public boolean isPlaying() {
        boolean ret = false;
        
        if (audioTrack != null && AudioTrack.PLAYSTATE_PLAYING == audioTrack.getPlayState() ) {
            ret = true;
        }
        return ret;
    }

    /**
     * Reports the track's own state rather than the `isPause` field, so a pause caused by
     * audio-focus loss also counts.
     */
    public boolean isPause() {
        boolean ret = false;
        
        if (audioTrack != null && AudioTrack.PLAYSTATE_PAUSED == audioTrack.getPlayState() ) {
            ret = true;
        }
        return ret;
    }

    /**
     * Calling order matters: first the pending start is dropped, then the track is released, then
     * the tasks are cancelled.
     */
    public void stopPlay() {
        Log.i("AudioTrackManager", "stopPlay()");
        if (startHandler != null) startHandler.removeCallbacksAndMessages(null);

        if (audioTrack != null) {
        	audioTrack.stop();
        	audioTrack.release();
        	audioTrack = null;
        }
        if (audioTrackAsyncTask != null) {
            // `cancel(true)` interrupts the worker and causes `onCancelled` to run instead of
            // `onPostExecute`, so a stop never triggers `executeNextProcess`.
            audioTrackAsyncTask.cancel(true);
        	audioTrackAsyncTask = null;
        }
        if (audioTrackOggAsyncTask != null) {
            audioTrackOggAsyncTask.cancel(true);
        	audioTrackOggAsyncTask = null;
        }
    }

    public void setIsSeeking(boolean isSeeking) {
        this.isSeeking = isSeeking;
    }

    /**
     * Hands a seek target in milliseconds to the running loop, which seeks and then sets the
     * target back to -1.
     */
    public void setIsSeeking(boolean isSeeking, int seekingPosition) {
        this.isSeeking = isSeeking;
        this.seekingPosition = seekingPosition;
    }
    public float getCurrentPlayingTime() {
        Log.i("AudioTrackManager", "getCurrentPlayingTime:" + totalMs);
        return totalMs;
    }
    
    @SuppressWarnings("deprecation")
	public void setVolume(int volume) {
    	// Without a track the call has no effect, and `currentVolume` is not updated either.
    	if(audioTrack != null) {
    		this.currentVolume = volume;
    		
    		// Scale the volume so that the max volume maps to 1.0
    		int maxVolume = CommonUtils.getMaxVolume(context);
    		// The square root softens the curve. For example, volume 4 of a maximum of 16 gives
    		// 0.25, and its square root gives a gain of 0.5 on both channels.
    		float tmpVolume  = (float) volume / maxVolume;
    		float actualVolume = (float)  Math.sqrt(tmpVolume);
    		audioTrack.setStereoVolume(actualVolume, actualVolume);
    	}
    }
    
    /**
     * If filtering was off, the profile filter is rebuilt first so that it is ready. The caller's
     * choice then replaces whatever `setFilterInfo` decided.
     */
    public void enableFiltering(boolean need) {
    	if (false == needFiltering) {
    		setFilterInfo();
    	}
    	
    	needFiltering = need;
    }
    
    public void setNeedPlayNext(boolean need) {
        this.needPlayNext = need;
    }

    /**
     * This runs on the task's worker thread. It updates only in player mode, and only while the
     * user is not dragging the seek bar, and it requires `context` to be a `PlayerActivity`.
     */
    private void updatePlayerProgressView(int totalMs) {
        Slog.i("updatePlayerProgressView():" + totalMs + ", isSeeking: " + isSeeking);
        
        if (isPlayer) {
	        if (isSeeking == false) {
	            
	            PlayerActivity playerActivity = (PlayerActivity) this.context;
	            playerActivity.updateProgress(totalMs);
	        }
        }
    }
    
    /**
     * Runs after a task ends normally. A track paused at that moment suppresses every follow-up.
     */
    private void executeNextProcess() {
        Log.i("AsyncTask", "executeNextProcess()");

        if (isPause() == false) {
            if (isPlayer) {
                PlayerActivity playerActivity = (PlayerActivity) this.context;
                playerActivity.asynkTaskOnPostExecute();
            } else {
            	// For sequence play, the callback goes only to the activity that matches the
            	// current player type. If neither matches, nothing happens.
            	if (true == needPlayNext
            			&& Spreference.getBoolean(context, Spreference.PREF_ST_SEQUENCE_PLAY) == true) {
            		int currentPlayer = AudioTrackTaskManager.getCurrentPlayer();
            		if (AudioTrackData.PLAYER_BLENDING == currentPlayer
            				&& this.context instanceof BlendingActivity) {
            			BlendingActivity blendingActivity = (BlendingActivity) this.context;
            			blendingActivity.asynkTaskOnPostExecute();
            		} else if (AudioTrackData.PLAYER_THERAPY == currentPlayer
            				&& this.context instanceof BlueBlendingListActivity) {
            			BlueBlendingListActivity blueBlendingListactivity = (BlueBlendingListActivity) this.context;
            			blueBlendingListactivity.asynkTaskOnPostExecute();
            		}
            	} else {
                    // Without sequence play, the same file restarts from 0 with the current volume
                    // and filter setting, which loops it.
                    stopPlay();
                    startPlay(this.context, filePath, 0.0f, currentVolume, needFiltering);
            	}
            }
        }
    }
    
    /**
     * Registered only by the MP3 path through `requestAudioFocus`.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.i("mp3decoders", "audiofocus state " + focusChange);
            if (audioTrack != null) {
                switch (focusChange) {
                    // A permanent loss also flushes the queued audio. Transient losses only pause,
                    // so playback resumes with the buffered data when focus returns.
                    case AudioManager.AUDIOFOCUS_LOSS:
                        audioTrack.pause();
                        audioTrack.flush();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        audioTrack.pause();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        audioTrack.play();
                        break;
                }
            }
        }
    };
    
    /**
     * Asks for permanent music-stream focus. A result other than granted makes the MP3 path end
     * before playing.
     */
    private boolean requestAudioFocus() {
    	
    	boolean bGranted = true;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ret = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("mp3decoders", "Can't get audio focus");
            bGranted = false;
        } else {
            Log.i("mp3decoders", "audiofocus request granted");
        }
        
        return bGranted;
    }	
    
    /**
     * Ogg and other `Vorbis`-decoded playback for non-player screens. The decoder and the track
     * are built on the UI thread in `onPreExecute`, then the worker thread decodes, filters and
     * writes in 5120-sample blocks.
     */
    public class AudioTrackOggAsyncTask extends AsyncTask<Integer, Integer, Void> {
    	TextView playingTime = null;
    	TextView remainingTime = null;
		SeekBar playingSeekbar   = null;
		CommonUtils comonUtils   = new CommonUtils();
    	LinearLayout progressView;
    	
    	//stop AsyncTask
    	@Override
    	protected void onCancelled() {
    		// Runs instead of `onPostExecute` after `cancel`. It releases the track and decoder
    		// and resets the shared playback state, so no next file is started.
    		Log.i("AudioTrackOggAsyncTask" , "onCancelled()");
    		
    		super.onCancelled();
    		if (audioTrack != null) {
    			audioTrack.stop();
    			audioTrack.release();
    		    audioTrack = null;
    	    }
    		if (vorbis != null) {
    			vorbis.close();
    			vorbis = null;
    		}
    		totalMs = 0;
    		volumeInitial = false;
    		isPause = false;
    	}
        /**
         * The track's rate and mono or stereo layout come from the file being opened, and its
         * buffer is `AUDIO_TRACK_BUFFER_SIZE` bytes.
         */
        protected void onPreExecute() {
        	super.onPreExecute();
        	
        	vorbis = new Vorbis(filePath);
    	    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
	                vorbis.getRate(), (vorbis.getNumChannels() == 2) ? AudioFormat.CHANNEL_OUT_STEREO :
		                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
		                AUDIO_TRACK_BUFFER_SIZE, AudioTrack.MODE_STREAM );
        }

    	/**
    	 * Parameter 0 is the start position, which this method does not apply, and parameter 1 is
    	 * the volume. The loop runs until the decoder returns no samples, the track stops or
    	 * fails, or the task is cancelled.
    	 */
    	@Override
    	protected Void doInBackground(Integer... seekbarPosition) {
    		Log.i("AudioTrackOggAsyncTask" , "doInBackground()");
    		int volume = 0;
    		
    		if (isCancelled() == false) {
    			int originPosition = seekbarPosition[0];
    			Log.i("AudioTrackOggAsyncTask", "decodeMp3()");
    			
    		    // `setVolume` needs the track from `onPreExecute`, so the volume is applied here
    		    // rather than at start.
    		    if (volumeInitial == false) {
    		    	volume = seekbarPosition[1];
    		    	setVolume(volume);
    		    	volumeInitial = true;
    		    	
    		    	Log.i("AudioTrackOggAsyncTask", "doInBackground(), volume:" + volume);
    		    }
    		    
    		    // A track that failed to initialise ends the task at once, and `onPostExecute`
    		    // still runs the next step.
    		    if (audioTrack != null) {
                    if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
        		    	audioTrack.play();	
        		    } else {
        		    	return null;
        		    }
        	    }
    		    
    		    boolean bFlag = false;
    		    // The decoder reports its position in seconds, and `seek` takes seconds as well,
    		    // hence the factor of 1000.
    		    totalMs = vorbis.getPosition() * 1000;
    		    while (bFlag == false && audioTrack != null &&
 	                		audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED &&
 	                		audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED &&
 	                		isCancelled() == false) {
	                
	                if( audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ){
	                	
	                	// Seek targets are in milliseconds. For example, 90000 becomes
	                	// `seek(90.0)`.
	                	if (seekingPosition > -1) {
	                		updatePlayerProgressView(seekingPosition);
	                		vorbis.seek((float)seekingPosition / 1000);
	                		totalMs = seekingPosition;
	                		seekingPosition = -1;
	                	}
	                	
				        // While the track is paused, this block is skipped and the loop keeps
				        // spinning without decoding.
				        short[] samples = new short[1024 * 5];
				        int cnt = vorbis.readSamples(samples, 0, samples.length);
				        if (cnt == 0) {
				        	bFlag = true;
				        } else {
				        	totalMs = vorbis.getPosition() * 1000;
				        	// Each 16-bit sample becomes two little-endian bytes, so a 5120-sample
				        	// array yields 10240 bytes of PCM.
				        	ByteBuffer bb = ByteBuffer.allocate(samples.length * 2);
					        bb.order(ByteOrder.LITTLE_ENDIAN);
					        bb.asShortBuffer().put(samples);
					        byte[] samplesBuffer = bb.array();
					        byte[] decodedBuffer = samplesBuffer.clone();
					        if (needFiltering == true) {
					        	decodedBuffer = soundUtils.frequencyFilter(samplesBuffer);
					    	}
					        // If `stopPlay` has stopped the track, the write throws
					        // `IllegalStateException` and the loop ends.
					        try {
					        	audioTrack.write(decodedBuffer, 0, decodedBuffer.length);
					        } catch (IllegalStateException e) {
					        	bFlag = true;
					        }
					        
				        }
				        
				        // A target that arrives during the block is shown at once instead of the
				        // decoder position.
				        if (seekingPosition > 0) {
	                		updatePlayerProgressView(seekingPosition);
	                	} else {
		                	updatePlayerProgressView((int)totalMs);
	                	}
	                }
	             }
    		}

			return null;
    	}

        /**
         * Closes the decoder and resets shared state before `executeNextProcess`, which may start
         * a new playback.
         */
        protected void onPostExecute(Void result) {
        	super.onPostExecute(result);
        	Log.i("AsyncTask" , "onPostExecute()");
        	
        	if (vorbis != null) {
        		vorbis.close();
        		vorbis = null;
        	}
        	totalMs = 0;
        	volumeInitial = false;
        	isPause = false;

        	executeNextProcess();
        }
    }
    
    /**
     * Player-mode task. It either decodes MP3 through `MPG123` or, for other types, streams the
     * file's bytes as 44100 Hz stereo 16-bit PCM. Either way it updates `totalMs` and the player's
     * progress as it goes.
     */
    public class AudioTrackAsyncTask extends AsyncTask<Integer, Integer, Void> {
    	TextView playingTime = null;
    	TextView remainingTime = null;
		SeekBar playingSeekbar   = null;
		CommonUtils comonUtils   = new CommonUtils();
    	LinearLayout progressView;
    	
    	//stop AsyncTask
    	@Override
    	protected void onCancelled() {
    		// Runs instead of `onPostExecute` after cancellation. It closes every resource either
    		// path may have opened and gives up audio focus.
    		Log.i("AsyncTask" , "onCancelled()");
    		
    		super.onCancelled();

    		try {
     		   if (audioTrack != null) {
     		      	audioTrack.stop();
     		      	audioTrack.flush();
     		      	audioTrack.release();
     		      	audioTrack = null;
     		   }
 	    	   if (inputStream != null) {
 	    		   inputStream.close();
 	    		   inputStream = null;
 	    	   }
 	    	   if (mpg123 != null) {
 	    		   mpg123.close();
 	    		   mpg123 = null;
 	    	   }
 	    	   if (vorbis != null) {
 	    		   vorbis.close();
 	    		   vorbis = null;
 	    	   }
 	    	   // Gives back the focus that MP3 playback asked for.
 	    	   ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
 	    	   
 	    	   totalMs = 0;
 	    	   volumeInitial = false;
 	    	   isPause = false;
    		} catch (IOException e) {
					e.printStackTrace();
			}
    	}
        protected void onPreExecute() {
        	super.onPreExecute();
        }

        /**
         * `needDecoding` selects the path: false streams raw bytes, and true decodes MP3.
         */
        @Override
    	protected Void doInBackground(Integer... seekbarPosition) {
        	Slog.i("AsyncTask" ,"doInBackground()");

            if (!isCancelled()) {
            	if (needDecoding == false) {
        	       // The raw track uses the smallest buffer the platform allows, and each file
        	       // read is also that size.
        	       int minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
        		                	   AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                   audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                		   			SAMPLE_RATE,
                		   			AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                		   			AudioFormat.ENCODING_PCM_16BIT,
                		   			minBufferSize,
                		   			AudioTrack.MODE_STREAM );
                   audioTrack.play();
                   try {
                	   inputStream = new FileInputStream(filePath);
                   } catch (FileNotFoundException e) {
                	   e.printStackTrace();
                	   return null;
                   }
                   byte[] samplesBuffer  = new byte[minBufferSize];
                   int readSize= 0;
                   // The capacity is the filter threshold plus one read chunk, so a chunk added
                   // while the threshold is not yet reached always fits.
                   ByteBuffer bb = ByteBuffer.allocate(FILTERING_BUFFER_SIZE + samplesBuffer.length);
                   
                   // Bytes per millisecond. For example, a 1764000-byte file lasting 10000 ms
                   // gives 176.4, which matches 44100 Hz stereo 16-bit.
                   float byteperMs = fileSize / (float) duration;
                   
                   boolean bFirstStart = true;
                   while(readSize != -1) {
                	   if (isCancelled() == true) {
                		   return null;
                	   }
                	   // A seek clears the pending filter bytes and flushes the track, so audio
                	   // from the old position is not played after the jump.
                	   if (seekingPosition > -1) {
	                	    updatePlayerProgressView(seekingPosition);
	                		synchronized (bb) {
	                			bb.clear();
	                			bb.rewind();
	                			bb.notifyAll();
							}
	                		audioTrack.stop();
	                		audioTrack.flush();
	                		audioTrack.play();

				    		try {
				    			inputStream.close();
				    	    } catch (IOException e) {
				    				e.printStackTrace();
				    	    }
				    		// A stream cannot move back, so the file is reopened and read forward
				    		// from the start to the target.
				    		try {
				    			File inputFile = new File(filePath);
				    			try {
				    				inputStream = new FileInputStream(inputFile);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
				    	 	} catch (Resources.NotFoundException e) {
				        		Log.e("AudioTrackManager","inputStream : file not found");
				    	    	return null;
				    	 	}
				    		
    	                	totalMs = 0;
    	                	inputStreamReadBytes = 0;
    	                	// For example, a target of 5000 ms at 176.4 bytes/ms is 882000 bytes.
    	                	// Whole chunks are read until the count passes that, so the landing
    	                	// point is rounded up to a chunk boundary.
    	                	float seekingBytes = seekingPosition * byteperMs;
    	                	// A target at or past the end stops at the end of the file.
    	                	while (inputStreamReadBytes <= seekingBytes && readSize != -1) {
    	                		try {
    	                			readSize = inputStream.read(samplesBuffer);
    	                		} catch (IOException e) {
    	    						e.printStackTrace();
    	    					}
    	                		inputStreamReadBytes += readSize;
    	                		totalMs = inputStreamReadBytes / byteperMs;
    	                	}
    	                	seekingPosition = -1;
	                	}
	                	
	                	// Once playback has begun, a paused track makes the loop poll every 100 ms
	                	// without reading, so the file position is kept.
	                	if( !bFirstStart && isPlaying() == false ){
	               			try {
	               				Thread.sleep(100);
	               				continue;
	               			} catch (InterruptedException e) {
	               				e.printStackTrace();
	               				continue;
	               			}
	               		}
	               	
	                	if (isCancelled() == true) {
	                		return null;
	                	}
	                	
	                    try {
	                    	readSize = inputStream.read(samplesBuffer);
	                	} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	                    
	                    // `totalMs` is derived from bytes read, not from what the track has
	                    // already played.
	                    inputStreamReadBytes += readSize;
                	    totalMs = inputStreamReadBytes / byteperMs;
                	   
                	    updatePlayerProgressView((int)totalMs);
                	   // audioTrack may already be released if playback was stopped meanwhile.
                	   if (needFiltering == false && audioTrack != null) {
                		   audioTrack.write(samplesBuffer, 0, readSize);
                		   if (bFirstStart) {
           					   if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
           						   audioTrack.play();	
           					   } else {
           						   return null;
           					   }
           					   bFirstStart = false;
           				   }
            		   } else if (needFiltering == true) {
        				   // With filtering on, chunks pile up in bb and are filtered in one block
        				   // once at least FILTERING_BUFFER_SIZE bytes are held. bb's capacity
        				   // covers that threshold plus one chunk, so put always has room.
        				   synchronized (bb) {
								bb.put(samplesBuffer);
							    bb.notifyAll();
						  }
        				   
    				      // For example, with 16384-byte chunks, the fourth chunk brings the
    				      // buffer to 65536 bytes, and that block is filtered and written in one
    				      // go.
    				      if (bb.position() >= FILTERING_BUFFER_SIZE) {
    				          byte[] bytes = new byte[bb.position()];
    				          
    				          synchronized (bb) {
    				        	  bb.flip();
    				        	  bb.get(bytes, 0, bytes.length);
    				        	  // All bytes have just been read out, so `compact` leaves `bb`
    				        	  // empty at position 0, ready for the next chunks.
    				        	  bb.compact();
    				        	  bb.notifyAll();
    				          }
    				          
    				          byte[] decodedBuffer = bytes.clone();
    				          if (needFiltering == true) {
    				        	  decodedBuffer = soundUtils.frequencyFilter(bytes);
    				          }

    				          // audioTrack may already be released if playback was stopped meanwhile.
    				          if( audioTrack!=null && decodedBuffer!=null ) {
	    				          audioTrack.write(decodedBuffer, 0, decodedBuffer.length);
	    				          
	    				          // `play` is repeated after the first write as a check. A track
	    				          // that never initialised ends the task here.
	    				          if (bFirstStart) {
                    				  if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                    					  audioTrack.play();	
                    				  } else {
                    					  return null;
                    				  }
                    				  bFirstStart = false;
	    				          }
    				          }
    			        	}
            		   }
                    }
                    Slog.i("AudioTrack",inputStreamReadBytes);
                    Slog.i("PcmPlayThread","DONE");
            	} else {
    		    					
            	    int playtime = seekbarPosition[0];
            	    Log.i("AudioTrackManager", "decodeMp3()");
    				boolean bFlag = false;
    				
    				totalMs = 0;
    				// On this path the decoder and the track are created on the worker thread,
    				// sized from the MP3's own rate and channel count.
    				mpg123 = new MPG123(filePath);
    				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
		                    mpg123.getRate(), (mpg123.getNumChannels() == 2) ? AudioFormat.CHANNEL_OUT_STEREO :
		                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
		                            AUDIO_TRACK_BUFFER_SIZE, AudioTrack.MODE_STREAM);
    				
    				// Focus is requested before playback starts. If it is refused, the task ends
    				// and `onPostExecute` releases the focus request and goes on to the next step.
    				if (requestAudioFocus() == false) {
    					return null;
    				}
    				if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
    					audioTrack.play();	
    				} else {
    					return null;
    				}
    		        // The same loop shape as the Ogg task: it exits on end of data, a stopped or
    		        // failed track, or cancellation.
    		        while (bFlag == false && audioTrack != null &&
    		                		audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED &&
    		                		audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED && 
    		                		isCancelled() == false) {
    		                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
    		                	
    		                	if (seekingPosition > -1) {
    		                		updatePlayerProgressView(seekingPosition);
    		                		mpg123.seek((float)seekingPosition / 1000);
    		                		totalMs = seekingPosition;
    		                		seekingPosition = -1;
    		                	}
    		                	
    					        // Blocks of 5120 samples, converted to 10240 little-endian bytes,
    					        // optionally filtered, then written.
    					        short[] samples = new short[1024 * 5];
    					        int cnt = mpg123.readSamples(samples, 0, samples.length);
    				
    					        if (cnt == 0) {
    					        	bFlag = true;
    					        	continue;
    					        } else {
    					        	totalMs = mpg123.getPosition() * 1000;
    	    					    ByteBuffer bb = ByteBuffer.allocate(samples.length * 2);
    	   				        
    	    					    bb.order(ByteOrder.LITTLE_ENDIAN);
    	    					    bb.asShortBuffer().put(samples);
    	    					    byte[] samplesBuffer = bb.array();
    	    		                
    	    					    byte[] decodedBuffer = samplesBuffer.clone();
    	    					    if (needFiltering == true) {
    	    					    	decodedBuffer = soundUtils.frequencyFilter(samplesBuffer);
    	    					    }
    				
    	    					    if( decodedBuffer!=null ){
    	    					    audioTrack.write(decodedBuffer, 0, decodedBuffer.length);
    	    					    }
    					        }
    	                		// A target that arrives during the block is shown at once instead
    	                		// of the decoder position.
    	                		if (seekingPosition > 0) {
    		                		updatePlayerProgressView(seekingPosition);
    		                	} else {
    		                		updatePlayerProgressView((int)totalMs);
    		                	}
    		                }
    		             }
            	}
            }

			return null;
    	}

        /**
         * Normal completion of either path. It closes the stream or decoder, abandons focus and
         * resets state before deciding what plays next.
         */
        protected void onPostExecute(Void result) {
        	super.onPostExecute(result);
        	Log.i("AsyncTask" , "onPostExecute()");
   
        	try {
	    	   if (inputStream != null) {
	    		   inputStream.close();
	    		   inputStream = null;
	    	   }
	    	   if (mpg123 != null) {
	    		   mpg123.close();
	    		   mpg123 = null;
	    	   }
	    	   ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
	    	   totalMs = 0;
	    	   volumeInitial = false;
	    	   isPause = false;
	    	} catch (IOException e) {
				e.printStackTrace();
			} 
        	
        	executeNextProcess();
        }
    }
}
