/*
 * Holds the playback settings for one track: the AudioTrackTask that plays it, its path, a format
 * code (MINE_MP3 or MINE_WAV), start position, volume, player type, duration, size, playlist id
 * and genre. The setData overloads fill different subsets, so fields that a given overload skips
 * keep their earlier values.
 */
package com.calvolia.soundforest.model;

import com.calvolia.soundforest.common.manager.AudioTrackTask;

public class AudioTrackData {
	private AudioTrackTask audioTrack;
	private String mediaPath;
	private int mineType;
	private float startPosition;
	private int volume;
	private int playerType;
	private long duration;
	private long size;
	private int playlistId;

	public int getGenre() {
		return genre;
	}

	private int genre;

	public static int PLAYER_NONE = 0;
	public static int PLAYER_RING = 1;
	public static int PLAYER_BLENDING = 2;
	public static int PLAYER_THERAPY = 3;
	public static int PLAYER_WIDGET = 4;
	
	public static int MINE_MP3 = 1;
	public static int MINE_WAV = 2;
	
	public static int GENRE_HEALING = 1;
	public static int GENRE_OTHER = 2;
	public static int GENRE_NOISE = 3;

	/**
	 * Fixes the player type to PLAYER_RING and stores duration and size, but leaves volume and
	 * genre untouched.
	 */
	public void setData(AudioTrackTask audiotrack, String path,
			int mine, int pos, long duration, long size, int playlist_id) {
		audioTrack = audiotrack;
		mediaPath = path;
		mineType = mine;
		// The int position widens to the float field, so 1500 becomes 1500.0f.
		startPosition = pos;
		playerType = PLAYER_RING;
		this.duration = duration;
		this.size = size;
		this.playlistId = playlist_id;
	}

	/**
	 * Takes volume and player type from the caller but leaves duration, size and genre as they
	 * were, 0 on a new object.
	 */
	public void setData(AudioTrackTask audiotrack, String path,
			int mine, int pos, int vol, int type, int playlist_id) {
		audioTrack = audiotrack;
		mediaPath = path;
		mineType = mine;
		startPosition = pos;
		volume = vol;
		playerType = type;
		this.playlistId = playlist_id;
	}
	/**
	 * The only place genre is assigned; getGenre returns 0 until this overload has been used.
	 */
	public void setData(AudioTrackTask audiotrack, String path,
						int mine, int pos, int vol, int type, int playlist_id , int genre) {
		audioTrack = audiotrack;
		mediaPath = path;
		mineType = mine;
		startPosition = pos;
		volume = vol;
		playerType = type;
		this.playlistId = playlist_id;
		this.genre = genre;
	}

	public AudioTrackTask getAudioTrack() {
		return audioTrack;
	}

	public void setAudioTrack(AudioTrackTask value) {
		audioTrack = value;
	}

	public void setMediaPath(String value) {
		mediaPath = value;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMineType(int value) {
		mineType = value;
	}

	public int getMineType() {
		return mineType;
	}

	public void setStartPosition(float value) {
		startPosition = value;
	}

	public float getStartPosition() {
		return startPosition;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int vol) {
		volume = vol;
	}


	public void setPlayerType(int type) {
		playerType = type;
	}
	
	public int getPlayerType() {
		return playerType;
	}
	
	public long getDuratioin() {
		return this.duration;
	}
	
	public long getSize() {
		return this.size;
	}

	public void setPlaylistId(int id) {
		this.playlistId = id;
	}
	
	public int getPlaylistId() {
		return this.playlistId;
	}
}
