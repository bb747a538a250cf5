/*
 * Holds one playlist row (id, name, item count, album id, playtime) plus a selection flag, and
 * passes it between components as a Parcelable. Callers fill it through either setData overload or
 * the single setters. writeToParcel and CREATOR read and write the same five fields in the same
 * order, so the two must change together.
 */
package com.calvolia.soundforest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistItemData implements Parcelable {

	private long _id;
	private String playlistName;
	private int playlistItemCount;
	private long playlistAlbumId;
	private boolean isSelected;
	private int playtime;

	/**
	 * Leaves playtime untouched, so an object filled only through this overload keeps playtime at
	 * 0.
	 */
	public void setData(long id, String name, int itemcount, long albumId) {
		this._id = id;
		this.playlistName = name;
		this.playlistItemCount = itemcount;
		this.playlistAlbumId = albumId;
	}

	public void setData(long id, String name, int itemcount, long albumId, int playtime) {
		this._id = id;
		this.playlistName = name;
		this.playlistItemCount = itemcount;
		this.playlistAlbumId = albumId;
		this.playtime = playtime;
	}

	public void setPlaylistId(long value) {
		this._id = value;
	}

	public long getPlaylistId() {
		return this._id;
	}

	public void setPlaylistName(String value) {
		this.playlistName = value;
	}

	/**
	 * Returns the playlist name; there is no separate folder field.
	 */
	public String getFolderName() {
		return this.playlistName;
	}

	public void setItemCount(int value) {
		this.playlistItemCount = value;
	}

	public int getItemCount() {
		return this.playlistItemCount;
	}

	public void setAlbumId(long value) {
		this.playlistAlbumId = value;
	}

	public long getAlbumId() {
		return this.playlistAlbumId;
	}

	public void setSelected(boolean value) {
		this.isSelected = value;
	}
	
	public boolean isSelected() {
		return this.isSelected;
	}
	
	public int getPlaytime() {
		return this.playtime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them: long, String, int, long, int.
	 * isSelected is not in the parcel, so a rebuilt copy starts unselected.
	 */
	public static final Parcelable.Creator<PlaylistItemData> CREATOR = new Parcelable.Creator<PlaylistItemData>() {
		public PlaylistItemData createFromParcel(Parcel in) {
			PlaylistItemData m = new PlaylistItemData();
			m._id = in.readLong();
			m.playlistName = in.readString();
			m.playlistItemCount = in.readInt();
			m.playlistAlbumId = in.readLong();
			m.playtime = in.readInt();
			return m;
		}

		public PlaylistItemData[] newArray(int size) {
			return new PlaylistItemData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this._id);
		dest.writeString(this.playlistName);
		dest.writeInt(this.playlistItemCount);
		dest.writeLong(this.playlistAlbumId);
		dest.writeInt(this.playtime);
	}

}
