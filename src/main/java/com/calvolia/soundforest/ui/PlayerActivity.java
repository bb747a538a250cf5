/*
 * Drives the full-screen player for the saved playlist. On creation it restores the last playlist
 * id and song index from preferences and loads that playlist's items from SQLite. It reattaches to
 * the audio track task held by AudioTrackTaskManager when the previous player context was also a
 * PlayerActivity. Next, previous, shuffle and loop move playingIndex within playlistItems and
 * refresh title, art and time views through setNewSongInformation, then persist the new index.
 * startPlay builds the track list through setPlayData before delegating to the base class, and the
 * task reports back through updateProgress and asynkTaskOnPostExecute. A handler hides the volume
 * bar one second after it is shown or released, and a receiver keeps that bar in step with system
 * volume changes.
 */
package com.calvolia.soundforest.ui;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolia.soundforest.common.manager.AudioTrackTask;
import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.AudioTrackData;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.model.PlayItemData;

import java.util.ArrayList;
import java.util.Random;

public class PlayerActivity extends BasePlayActivity{
	/**
	 * Track list whose element 0 carries the task driving this screen; in onCreate it may become
	 * the very list object returned by AudioTrackTaskManager.getAudioTrackList().
	 */
	ArrayList<AudioTrackData> playerTrackData= new ArrayList<AudioTrackData>();
	
	private Button prevBtn;
	private Button nextBtn;
	private Button timerBtn;
	private Button playBtn;
	private Button suffleBtn;
	private Button loopBtn;
	
	private ImageView albumArt;
	private TextView title;
	private TextView artist;
	private TextView playingTime;
	private TextView remainingTime;
	private Button   btnVolume;
	private SeekBar  playerSeekbar;
	private SeekBar  playerVolumebar;
	private Button backImage;
	
	/**
	 * Taken from element 0 of playerTrackData; stays null until a track list exists, which is why
	 * every seek and context call checks it first.
	 */
	private AudioTrackTask audioTrackTask;
	
	/**
	 * Database id of the playlist in playlistItems; -1 means no playlist, and initPlaylist then
	 * skips the database query.
	 */
	private long  playlistId;
	private ArrayList<CommonMusicItemData>  playlistItems = new ArrayList<CommonMusicItemData>();
	/**
	 * Position in playlistItems; kept within 0..playlistMaxIndex by initPlaylist and the
	 * navigation code.
	 */
	private int   playingIndex = 0;
	private CommonMusicItemData currentSongdata = new CommonMusicItemData();
	/**
	 * Always size - 1, so -1 for an empty list; click handlers test >= 0 for "has a song" and
	 * shuffle tests > 0 for "has two songs".
	 */
	private int   playlistMaxIndex = 0;
	
	private final int EVENT_HIDE_VOLUME_BAR = 1;
	private final int TIMER_HIDE_VOLUME_BAR = 1000; // 1 sec
	private CommonUtils  commonUtils = new CommonUtils();
	
	/**
	 * Playback position in ms; seeds the seekbar when reattaching and becomes the start offset in
	 * setPlayData; reset to 0 whenever a new song is chosen or playback stops.
	 */
	private int  progressTime;
	
	private VolumeChangedReceiver volumeChangeReceiver;
	
	/**
	 * Created during construction on the main thread, so the no-argument Handler posts to the main
	 * looper and may touch views; only the hide-volume-bar message is handled.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case EVENT_HIDE_VOLUME_BAR: {
				playerVolumebar.setVisibility(View.GONE);							
				}		
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is handed to the base class before super.onCreate runs.
		volumeChangeReceiver = new VolumeChangedReceiver();
		setVolumeChangeReceiver(volumeChangeReceiver);
		super.onCreate(savedInstanceState);
		
		autoPlay = getIntent().getBooleanExtra(Sconfig.BUNDLE_data, false);
		this.playlistId = Spreference.getLong(this, Spreference.PREF_LAST_PLAYLIST); // -1
		this.playingIndex = Spreference.getInt(this, Spreference.PREF_LAST_PLAYLIST_INDEX); // 0
		
		// Runs before the layout is set because it only touches data; initPlayerView below reads
		// the resulting playlistItems and playingIndex.
		initPlaylist();
		
		setContentView(R.layout.activity_player);
		View thisView = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, thisView);
		
		// Reattaches only when the stored player context has the same simple class name as this
		// one, that is an earlier PlayerActivity; its task is rebound to this instance and its
		// current position read so the seekbar resumes mid-song.
		Context playerContext = AudioTrackTaskManager.getPlayerContext();
		if(playerContext != null) {
			String currentContext = playerContext.getClass().getSimpleName();
			if(currentContext.equals(getClass().getSimpleName())){
				if(AudioTrackTaskManager.getAudioTrackList() != null)
					playerTrackData = AudioTrackTaskManager.getAudioTrackList();
				if(playerTrackData != null && !playerTrackData.isEmpty()) {
					audioTrackTask = playerTrackData.get(0).getAudioTrack();
					if(audioTrackTask != null){
						audioTrackTask.setContext(this);
						progressTime = (int)audioTrackTask.getCurrentPlayingTime();  
					}
				}
			}
		}
		// Registered after the check above so that check saw the previous instance rather than
		// this one.
		AudioTrackTaskManager.setPlayerContext(this);

		initPlayerView();
		
		// Auto-play starts the ring player unless it is already playing the same playlist; for
		// example, ring player playing playlist 7 with the stored item in playlist 7 does nothing,
		// while playlist 8 calls conditionalPlayerPlay.
		if(autoPlay){
			if(playingIndex >= 0 && playingIndex < playlistItems.size()){
				int playlistId = (int)playlistItems.get(playingIndex).getPlaylistId();
				if(!isRingPlayerPlaying() || AudioTrackTaskManager.getPlaylsitDbId() != playlistId)
					conditionalPlayerPlay(AudioTrackData.PLAYER_RING,playlistId);
			}
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Slog.i("onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback state can change while the activity is hidden, so the play button is redrawn on
		// every resume.
		updatePlayButton();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		
		if (Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW == requestCode) { // timer screen
			if (Sconfig.ACTIVITY_RESULT_NEED_TIMER_UI_UPDATE == resultCode) {
				updateTimerIcon();
			}
		}else if(Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_LIST == requestCode){ // playlist screen
			if (Sconfig.ACTIVITY_RESULT_NEED_UPDATE_LIST == resultCode) {					
				// After a playlist screen reports a change, the list is reloaded, but views are
				// only refreshed when the ring player is not playing, so a running song keeps its
				// display; a paused ring player is stopped, which also resets progressTime to 0.
				initPlaylist();
				boolean isRingPlayerPlaying = AudioTrackTaskManager.isRingPlayerPlaying();
				if(!isRingPlayerPlaying){
					setNewSongInformation();
					if(isPause && AudioTrackData.PLAYER_RING == AudioTrackTaskManager.getCurrentPlayer()){
						stopPlay();
					}					
				}
			}
		}
	} 
	
	/**
	 * Loads items for a valid playlistId and clamps playingIndex into range; for example, stored
	 * index 5 with 3 items becomes 0, and an empty list gives playlistMaxIndex -1 with index 0.
	 */
	private void initPlaylist(){		
		if(-1L != playlistId) // 현재 재생중인 곡 리스트의 DB ID
			getSongListFromPlaylist(); //SQLite 에 저장된 리스트 가져옴  
		if(playlistItems != null) {
			playlistMaxIndex = playlistItems.size() - 1;
			if(playingIndex > playlistMaxIndex || playingIndex < 0)
				playingIndex = 0;
		}else{
			playlistId = -1;
			playlistMaxIndex = -1;
		}		
	}
	
	private void initPlayerView(){
		
		suffleBtn = (Button)findViewById(R.id.play_shuffle);
		setShuffle(false);
		
		// Without songs, a placeholder with -1 ids and empty strings is used, and the -1 playlist
		// id check below shows the select-playlist prompt.
		if(playlistItems != null && playlistItems.size() > 0)
			currentSongdata = getCurrentSongData();
		else
			currentSongdata.setData(-1,-1,-1,"","",0);
		
		albumArt = (ImageView)findViewById(R.id.player_albumart);
		title = (TextView)findViewById(R.id.song_title);
		artist = (TextView)findViewById(R.id.song_artist);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// Makes the album art square at the screen width, for example 1080 px wide gives 1080 px
		// tall.
		albumArt.getLayoutParams().height = width;
		
		btnVolume = (Button)findViewById(R.id.player_volume);
		playingTime = (TextView)findViewById(R.id.player_playing_time);
		remainingTime = (TextView)findViewById(R.id.player_remaining_time);
		playerSeekbar = (SeekBar)findViewById(R.id.player_seekbar);
		
		if(-1 != currentSongdata.getPlaylistId()){
			title.setText(currentSongdata.getSongTitle());
			artist.setText(currentSongdata.getArtist());
			albumArt.setVisibility(View.VISIBLE);
			Uri albumArtUri = ContentUris.withAppendedId(Sconfig.ALBUMART_CONTENT_URI, currentSongdata.getAlbumId());
			albumArt.setImageURI(albumArtUri);	
			setTitleAnimation(R.anim.player_title_first_time);
		}else{
			albumArt.setVisibility(View.GONE);
			title.setText(R.string.please_select_playlist);
		}
		
		if(playerTrackData.size() > 0){
			audioTrackTask = playerTrackData.get(0).getAudioTrack();
			
		}
		playBtn = (Button)findViewById(R.id.play_song);
		
		//play_seekbar
		playerSeekbar.setMax((int)currentSongdata.getDuration());
		if(audioTrackTask != null){
			playerTrackData.get(0).getAudioTrack().setContext(this);
			playingTime.setText(commonUtils.getMillisecondsToPlaytime(this, progressTime));
			remainingTime.setText(commonUtils.getMillisecondsToPlaytime(this, currentSongdata.getDuration()-progressTime));
			playerSeekbar.setProgress(progressTime); // 이미 재생 중이면 중간부터 이어 나가게 설정~
		}else{
			remainingTime.setText(commonUtils.getMillisecondsToPlaytime(this, currentSongdata.getDuration()));
		}

		playerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the thumb position becomes progressTime and is handed to the base
				// class and, with seeking cleared, to the task so it jumps there.
				progressTime  = seekBar.getProgress();
				setSeekingPosition(progressTime);
				if(audioTrackTask != null ){				
					isSeeking = false;
					audioTrackTask.setIsSeeking(isSeeking, progressTime); // to SeekTo position
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(audioTrackTask != null) {
					// While the thumb is held, isSeeking makes updateProgress ignore task updates
					// so they do not fight the drag.
					isSeeking = true;
					audioTrackTask.setIsSeeking(isSeeking);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for user drags and for setProgress calls alike, so the time labels follow
				// both.
				updatePlayingTime(progress);				
			}
		});
		
		//seekbar volume
		playerVolumebar = (SeekBar)findViewById(R.id.player_volumebar);		
		// Range comes from the system maximum, so progress maps directly to a system volume step.
		playerVolumebar.setMax(CommonUtils.getMaxVolume(this));
		playerVolumebar.setProgress(CommonUtils.getVolume(this));

		playerVolumebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Volume is applied only on release, the bar is scheduled to hide after 1 s, and a
				// level of 0 switches to the muted icon.
				CommonUtils.setVolume(PlayerActivity.this, seekBar.getProgress());
			    handler.sendEmptyMessageDelayed(EVENT_HIDE_VOLUME_BAR, TIMER_HIDE_VOLUME_BAR);
			    
				if(seekBar.getProgress() == 0){
					btnVolume.setBackgroundResource(R.drawable.btn_player_volume_off);				
				}else{
					btnVolume.setBackgroundResource(R.drawable.btn_player_volume);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Cancels a pending hide so the bar cannot disappear while it is being dragged.
				if (handler.hasMessages(EVENT_HIDE_VOLUME_BAR)) {
					handler.removeMessages(EVENT_HIDE_VOLUME_BAR);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		timerBtn = (Button)findViewById(R.id.player_alarm);
		updateTimerIcon();
		updatePlayButton();
				
		loopBtn = (Button)findViewById(R.id.play_loop);	
		// With false this only draws the stored loop mode; it does not change it.
		setLoop(false);
		
		CommonUtils utils = new CommonUtils();
		
		backImage = (Button)findViewById(R.id.action_back);
		prevBtn = (Button)findViewById(R.id.play_prev_song);
		nextBtn = (Button)findViewById(R.id.play_next_song);
		
		utils.expandTouchableArea(backImage);
		utils.expandTouchableArea(prevBtn);
		utils.expandTouchableArea(nextBtn);
		utils.expandTouchableArea(timerBtn,80);
		utils.expandTouchableArea(btnVolume,80);
		utils.expandTouchableArea(loopBtn,80);
		utils.expandTouchableArea(suffleBtn,60);
	}
	
	/**
	 * Opens and closes the database for each call, and the returned list replaces playlistItems
	 * wholesale; playingIndex is not adjusted here.
	 */
	private void getSongListFromPlaylist(){
		
		DatabaseManager dbMgr = new DatabaseManager(this);
		dbMgr.open();
		playlistItems = dbMgr.getPlayListItemsById(this, playlistId);
		dbMgr.close();
	}
	
	/**
	 * Shows the song at playingIndex with the time labels reset to 00:00, or clears all views when
	 * the list is empty.
	 */
	private void setNewSongInformation() {
		setTitleAnimation( R.anim.player_title);
		if(playlistItems != null && playlistItems.size() > 0){
			currentSongdata = getCurrentSongData();
			title.setText(currentSongdata.getSongTitle());
			artist.setText(currentSongdata.getArtist());
			Uri albumArtUri = ContentUris.withAppendedId(Sconfig.ALBUMART_CONTENT_URI, currentSongdata.getAlbumId());
			albumArt.setVisibility(View.VISIBLE);
			if(albumArtUri != null)
				albumArt.setImageURI(albumArtUri); 
			else
				albumArt.setVisibility(View.GONE);						
			playingTime.setText(R.string.player_00_00);
			remainingTime.setText(commonUtils.getMillisecondsToPlaytime(this, currentSongdata.getDuration()));
			playerSeekbar.setMax((int) currentSongdata.getDuration());
		}else {
			currentSongdata.setData(-1,-1,-1,"","",0);
			title.setText(R.string.please_select_playlist);
			artist.setText("");
			albumArt.setVisibility(View.GONE);
			playingTime.setText(R.string.player_00_00);
			remainingTime.setText(R.string.player_00_00);
			playerSeekbar.setMax(0);
		}
		// While playing, updateProgress moves the seekbar, so it is zeroed only when idle.
		if(!isPlaying())
			playerSeekbar.setProgress(0);
	}	
	
	private void setTitleAnimation(int animation){
		View titleView = findViewById(R.id.song_info_view);
		titleView.animate();
		Animation ani = AnimationUtils.loadAnimation(this, animation);
		titleView.startAnimation(ani);
	}
	
	/**
	 * Receives the seekbar progress in ms and derives the remaining time from the current song's
	 * duration.
	 */
	private void updatePlayingTime(long progress) {
		long totalDuration = currentSongdata.getDuration();
		long remainingTimeMs = totalDuration - progress ;
	
		playingTime.setText(commonUtils.getMillisecondsToPlaytime(this, progress));
		remainingTime.setText(commonUtils.getMillisecondsToPlaytime(this, remainingTimeMs));
	}
	
	/**
	 * Called with the task's position in ms and ignored while seeking; positions past the end are
	 * clamped, for example 201500 with a 200000 ms song shows 200000.
	 */
	public void updateProgress(float currentMs) {
		Slog.i("updateProgress: "+currentMs);
		if(!isSeeking) {
			long totalDuration = currentSongdata.getDuration();
			if(currentMs > totalDuration)	// clamp to the song length
				currentMs = totalDuration;
			playerSeekbar.setProgress((int)currentMs);
		}
	}
	
	//callback from asynctask
	public void asynkTaskOnPostExecute() {
		// Treated as an automatic advance, so loop-one repeats the song and the end of a
		// non-looping list stops playback.
		playNextSong(false);
	}
	
	public void onClickMethod(View v) {
		switch(v.getId()){
		case R.id.action_back:{
			finish();
		}
		break;
		
		case R.id.action_playlist:{
			Intent intent = new Intent(this, PlaylistActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Both playlist screens use the update-list request code, so onActivityResult reloads
			// the list when they report a change.
			startActivityForResult(intent,Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_LIST);
		}
		break;
		
		case R.id.action_current_playlist:{
			Intent intent = new Intent(this, PlaylistDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(Sconfig.PLAYLIST_ID, playlistId);
			intent.putExtra(Sconfig.START_FROM_PLAYER, true);
			startActivityForResult(intent,Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_LIST);
		}	
		break;
		case R.id.play_loop:{
			if(playlistMaxIndex >= 0)
				setLoop(true);
		}
		break;
		
		case R.id.play_next_song:{
			if(playlistMaxIndex >= 0)
				playNextSong(true);
		}
		break;
		
		case R.id.play_prev_song:{
			if(playlistMaxIndex >= 0) {
				Boolean shuffle = Spreference.getBoolean(this, Spreference.PREF_PLAYER_SHFFLE);
				// Shuffle never yields a negative index; without it the index drops by one and is
				// checked below.
				if(shuffle)
					playingIndex = getShufflePlayingIndex(playingIndex, playlistItems.size());
				else
					playingIndex --;
				int playerLoop = Spreference.getInt(this, Spreference.PREF_PLAYER_LOOP);
				// Before the first song: loop-all wraps to the last one, for example index 0 in 5
				// songs becomes 4; any other mode keeps index 0 and shows a toast.
				if(playingIndex < 0) {
					if (Spreference.VALUE_PALYER_LOOP_ALL == playerLoop ) { // 전체 반복
						playingIndex = playlistMaxIndex;
						progressTime = 0;
						setNewSongInformation();
						// Playback restarts only when the ring player was playing; a paused one is
						// just stopped so the new song starts from 0.
						if(isRingPlayerPlaying()){
							stopPlay();
							startPlayWithDeday();							
						}else if(isRingPlayerPause()) {
							stopPlay();
						}
					}
					else { // 반복 안함
						playingIndex = 0;
						showToast(R.string.player_no_prev_song);	
					}
				}
				else {
					progressTime = 0;
					setNewSongInformation();
					if(isRingPlayerPlaying()){
						stopPlay();
						startPlayWithDeday();						
					}else if(isRingPlayerPause()) {
						stopPlay();
					}
				}
				Spreference.setInt(this, Spreference.PREF_LAST_PLAYLIST_INDEX, playingIndex); // 마지막으로 재생한 곳 저장
			}
		}
		break;
		
		case R.id.play_shuffle:{
			// Requires at least two songs, since getShufflePlayingIndex cannot pick a different
			// index from one.
			if(playlistMaxIndex > 0)
				setShuffle(true);
		}
		break;
		
		case R.id.play_song: {
			if(playlistMaxIndex >= 0)
				if(playingIndex >= 0 && playingIndex < playlistItems.size()){
					long playlistId = playlistItems.get(playingIndex).getPlaylistId();
					conditionalPlayerPlay(AudioTrackData.PLAYER_RING,playlistId);
					// The button is disabled for 1000 ms so rapid repeated taps are not handled.
					CommonUtils.disableViewTemporary(v, 1000);
				}
				
			}
		break;
		
		case R.id.player_alarm:{
            Intent intent = new Intent(this, SettingTimerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
		}
		break;
		
		case R.id.player_volume:{
			// Hiding cancels any pending hide message; showing schedules one, so the bar closes
			// after 1 s unless it is touched.
			if(playerVolumebar.getVisibility() == View.VISIBLE){				
				if (handler.hasMessages(EVENT_HIDE_VOLUME_BAR)) {
					handler.removeMessages(EVENT_HIDE_VOLUME_BAR);
				}				
				playerVolumebar.setVisibility(View.GONE);
			}else{
				playerVolumebar.setVisibility(View.VISIBLE);
			    handler.sendEmptyMessageDelayed(EVENT_HIDE_VOLUME_BAR, TIMER_HIDE_VOLUME_BAR);				
			}
		}
		break;
		}
	}
	
	/**
	 * Looks up the current song's media id; when found, the track list is replaced by a single
	 * entry starting at progressTime, carrying the current task (possibly null), and published
	 * through setAudioTrackList; when not found the list is left as is.
	 */
	private void setPlayData(){
        PlayItemData playItem = new PlayItemData();
        boolean isFound = playItem.setData(this,currentSongdata.getMediaId());
        if(isFound) {
        	if(playerTrackData != null && playerTrackData.size() > 0)
        		playerTrackData.clear();
        	
        	AudioTrackData data = new AudioTrackData();
        	data.setData(
        			audioTrackTask, 
        			playItem.getData(),
        			playItem.getMineType(),
        			progressTime,
        			playItem.getDuraton(),
        			playItem.getSize(),
        			(int)playlistItems.get(playingIndex).getPlaylistId()
        			);
        	playerTrackData.add(data);
        	setAudioTrackList(this, playerTrackData);
        }
	}
	
	private void startPlayWithDeday(){
            // Forwards straight to startPlay.
            startPlay();
	}
	
	public void startPlay() {
		// Does nothing when playingIndex is outside the list, for example with an empty playlist.
		if(playingIndex >= 0 && playingIndex < playlistItems.size()){
			int playlistId = (int)playlistItems.get(playingIndex).getPlaylistId();
			AudioTrackTaskManager.setPlaylistDbId(playlistId);
			
			// Track data is rebuilt only when the base class has not started, so resuming keeps
			// the existing list and position.
			if(!isStarted) {	
				setPlayData();
			}
			super.startPlay();
			AudioTrackTaskManager.setCurrentPlayer(AudioTrackData.PLAYER_RING);
			
			updatePlayButton();
			if (playerTrackData != null && !playerTrackData.isEmpty()) {
				// The task is read again from element 0 after the base start and bound to this
				// activity.
				audioTrackTask = playerTrackData.get(0).getAudioTrack();
				if (audioTrackTask != null) {
					audioTrackTask.setContext(this);
				}
			}
		}
	}
	
	public void restartPlay() {
		if(playingIndex >= 0 && playingIndex < playlistItems.size()){
			int playlistId = (int)playlistItems.get(playingIndex).getPlaylistId();
			AudioTrackTaskManager.setPlaylistDbId(playlistId);
			super.restartPlay();	
			// During a seek the button is left alone; it is redrawn once seeking ends.
			if(!isSeeking)
				updatePlayButton();
		}
	}
	
	public void pausePlay() {
		super.pausePlay();	
		if(!isSeeking) 
			updatePlayButton(); 
	}
	
	public void stopPlay() {
		super.stopPlay();
		// Cleared so the next setPlayData starts the song from the beginning.
		progressTime = 0;
		updatePlayButton();
	}
	
	public void stopPlayerFromTimerService(){
		super.stopPlayerFromTimerService();
		updatePlayButton();
		// A timer stop ends playback and the timer, so both the play button and the timer icon are
		// redrawn.
		updateTimerIcon();
	}
	
	private void updatePlayButton(){
		
		int currentPlayer = AudioTrackTaskManager.getCurrentPlayer();
		if(AudioTrackData.PLAYER_RING == currentPlayer) {
			// Pause icon only when the ring player is current, started and not paused; every other
			// state shows the play icon.
			if (isStarted && !isPause) {
				playBtn.setBackgroundResource(R.drawable.btn_player_pause);
			}else
				playBtn.setBackgroundResource(R.drawable.btn_player_playback);
		}else{
			playBtn.setBackgroundResource(R.drawable.btn_player_playback);
		}
	}

	private void playNextSong(boolean isUserAction){
		int loop = Spreference.getInt(this, Spreference.PREF_PLAYER_LOOP);
		// Only an automatic advance honours loop-one; a user tap on next moves on even in that
		// mode.
		if(!isUserAction && (Spreference.VALUE_PALYER_LOOP_ONE == loop)){ // 1곡 반복
			stopPlay();
			progressTime = 0;
			startPlayWithDeday();
		}else{
			Boolean shuffle = Spreference.getBoolean(this, Spreference.PREF_PLAYER_SHFFLE);
			if(shuffle)
				playingIndex = getShufflePlayingIndex(playingIndex, playlistItems.size());
			else
				playingIndex ++;
			// Past the last song: loop-all wraps to 0; otherwise the index stays on the last song,
			// for example index 3 of 3 songs returns to 2, and playback stops only for an
			// automatic advance.
			if(playingIndex > playlistMaxIndex){
				if (Spreference.VALUE_PALYER_LOOP_ALL == loop) { // 전체 반복
					playingIndex = 0;
					progressTime = 0;
					setNewSongInformation();
					if(isRingPlayerPlaying()){
						stopPlay();
						startPlayWithDeday();						
					}else if(isRingPlayerPause()) {
						stopPlay();
					}
				}
				else { // 반복 안함
					playingIndex = playlistMaxIndex;
					showToast(R.string.player_no_next_song);
					if(!isUserAction){ //자동 재생시에는 stop하고, 사용자가 눌렀을 때는 stop시키지 않음.
						progressTime = 0;
						stopPlay();
					}
				}
			}else { // 다음곡 재생
				progressTime = 0;
				setNewSongInformation();
				// As with previous, playback restarts only if the ring player was playing, and a
				// paused player is stopped.
				if(isRingPlayerPlaying()){
					stopPlay();
					startPlayWithDeday();	
				}else if(isRingPlayerPause()) {
					stopPlay();
				}
			}
			Spreference.setInt(this, Spreference.PREF_LAST_PLAYLIST_INDEX, playingIndex); // 마지막으로 재생한 곳 저장
		}		
	}
	
	private void setLoop(boolean isUserAction){
		// Indexed by the stored loop mode, so drawable order must match the mode values.
		int[] loopRes = {R.drawable.btn_player_loop_none, R.drawable.btn_player_loop_all, R.drawable.btn_player_loop_one};
		
		int loop = Spreference.getInt(this, Spreference.PREF_PLAYER_LOOP);
	    // Missing or unreadable preference is treated as no loop.
	    if (Spreference.INVALID == loop) // No data in preference or error
	    	loop = Spreference.VALUE_PALYER_LOOP_NONE; // default no loop
	    
		// A user tap cycles none to all to one and back to none, saving each mode before drawing
		// it.
		if(isUserAction){
		    if(Spreference.VALUE_PALYER_LOOP_NONE == loop){ // 0 반복 안함 
		    	Spreference.setInt(this, Spreference.PREF_PLAYER_LOOP, Spreference.VALUE_PALYER_LOOP_ALL); //  change to 1 전체 반복
		    	loopBtn.setBackgroundResource(loopRes[1]);
		    }
		    else if(Spreference.VALUE_PALYER_LOOP_ALL == loop){ // 1  전체 반복 
		    	Spreference.setInt(this, Spreference.PREF_PLAYER_LOOP, Spreference.VALUE_PALYER_LOOP_ONE); // change to 2  1곡 반복
		    	loopBtn.setBackgroundResource(loopRes[2]);
		    }
		    else{ // 2 1곡 반복
				Spreference.setInt(this, Spreference.PREF_PLAYER_LOOP, Spreference.VALUE_PALYER_LOOP_NONE);// change to  0  반복 안함  
				loopBtn.setBackgroundResource(loopRes[0]);
			}
		}else{        		
			loopBtn.setBackgroundResource(loopRes[loop]);
		}
	}
	
	private void setShuffle(boolean isUserAction){

		Boolean shuffle = Spreference.getBoolean(this, Spreference.PREF_PLAYER_SHFFLE);
		
		if(isUserAction){
			shuffle = !shuffle;
	        Spreference.setBoolean(this, Spreference.PREF_PLAYER_SHFFLE, shuffle);
	        
	        if(shuffle)
	        	suffleBtn.setBackgroundResource(R.drawable.btn_player_shuffle);
			else{
				// Turning shuffle off reloads playlistItems from the database.
				getSongListFromPlaylist(); //SQLite 에 저장된 리스트 가져옴
				suffleBtn.setBackgroundResource(R.drawable.btn_player_shuffle_off);
			}
		}else{
			if(shuffle)
	        	suffleBtn.setBackgroundResource(R.drawable.btn_player_shuffle);
			else
				suffleBtn.setBackgroundResource(R.drawable.btn_player_shuffle_off);
		}		
	}
	
	/**
	 * Returns the list's own element when the index is valid, so changes to it affect
	 * playlistItems; otherwise a new empty item.
	 */
	private  CommonMusicItemData getCurrentSongData(){
		CommonMusicItemData itemData = new CommonMusicItemData();
		
		if(playingIndex >= 0 && playingIndex < playlistItems.size())
			itemData = playlistItems.get(playingIndex);
		
		return itemData;
	}
	
	private void showToast(int resID) {
		Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
	}
	
	private void updateTimerIcon() {
		// The button's selected state mirrors whether the sleep timer is running.
		if ( CommonUtils.isTimerStarted(this) )
			timerBtn.setSelected(true); // ON
		else
			timerBtn.setSelected(false); // OFF
	}
	
	/**
	 * Public entry so outside callers can redraw the play button.
	 */
	public void updateUI() {
		updatePlayButton();
	}
	
	/**
	 * Keeps the volume bar and icon in step with volume changes made outside this screen, such as
	 * hardware keys.
	 */
	private class VolumeChangedReceiver extends BroadcastReceiver{


		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {			
				// A broadcast can arrive before initPlayerView has set the bar, hence the null
				// check; a level of 0 or less shows the muted icon.
				if(playerVolumebar != null){
					int volulme = CommonUtils.getVolume(context);
					playerVolumebar.setProgress(volulme);
					if(volulme <=0 ){
						btnVolume.setBackgroundResource(R.drawable.btn_player_volume_off);					
					}else{
						btnVolume.setBackgroundResource(R.drawable.btn_player_volume);
					}
				}
			}					
		}
	}	
	
	/**
	 * Draws random indices until one differs from the current one; with one song or none the loop
	 * is skipped and the current index is returned, for example index 2 of 5 redraws while the
	 * draw is 2.
	 */
	public int getShufflePlayingIndex(int playingIndex, int maxPlayCount){
		Random rn = new Random();
		int index = playingIndex;

		while (index == playingIndex && maxPlayCount > 1)
		{ 
			index = rn.nextInt(maxPlayCount);		   					
		}
		
		return index;
	}
}
