/*
 * Holds one sound profile (id, name, description, three int settings, two usage-time counters and
 * two UI flags) and passes it between components as a Parcelable. The 8-argument setData stores
 * the counters and then hands the remaining fields to the 6-argument one. writeToParcel and
 * CREATOR must keep the same field order, and the two boolean flags are left out of the parcel.
 */
package com.calvolia.soundforest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileItemData implements Parcelable {

	private int _id;
	private String name;
	private String description;
	private int frequency;
	private int adjust;
	private int volume;
	private long usetimePlayer;
	private long usetimeTherapy;
	private boolean isSelected;
	private boolean hideArrow;

	public void setData(int id, String name, String description, int frequency, int adjust, int volume) {
		this._id = id;
		this.name = name;
		this.description = description;
		this.frequency = frequency;
		this.adjust = adjust;
		this.volume = volume;
	}

	/**
	 * Counters are set first, then the 6-argument overload fills the rest. Calling only the
	 * 6-argument overload leaves both counters unchanged.
	 */
	public void setData(int id, String name, String description, int frequency, int adjust, int volume, long usetimePlayer, long usetimeTherapy) {
		this.usetimePlayer = usetimePlayer;
		this.usetimeTherapy = usetimeTherapy;
		setData(id, name, description, frequency, adjust, volume);
	}

	public void setId(int value) {
		this._id = value;
	}

	public int getId() {
		return this._id;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getName() {
		return this.name;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getDescription() {
		return this.description;
	}

	public void setFrequency(int value) {
		this.frequency = value;
	}

	public int getFrequency() {
		return this.frequency;
	}

	public void setAdjust(int value) {
		this.adjust = value;
	}

	public int getAdjust() {
		return this.adjust;
	}

	public void setVolume(int value) {
		this.volume = value;
	}

	public int getVolume() {
		return this.volume;
	}

	/**
	 * Sets the same flag that isSeclected reads.
	 */
	public void setSeclected(boolean value) {
		this.isSelected = value;
	}

	public long getUseTimePlayer() {
		return this.usetimePlayer;
	}

	public void setUseTimePlayer(long value) {
		this.usetimePlayer = value;
	}

	public long getUseTimeTherapy() {
		return this.usetimeTherapy;
	}

	public void setUseTimeTherapy(long value) {
		this.usetimeTherapy = value;
	}

	public boolean isSeclected() {
		return this.isSelected;
	}

	/**
	 * hideArrow is kept only in memory and is not written to the parcel.
	 */
	public void setHideArrow(boolean value) {
		this.hideArrow = value;
	}

	public boolean getHideArrow() {
		return this.hideArrow;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ProfileItemData> CREATOR = new Parcelable.Creator<ProfileItemData>() {
		// Order must mirror writeToParcel: an int, two Strings, three ints, then two longs.
		// Rebuilt copies have isSelected and hideArrow false.
		public ProfileItemData createFromParcel(Parcel in) {
			ProfileItemData m = new ProfileItemData();
			m._id = in.readInt();
			m.name = in.readString();
			m.description = in.readString();
			m.frequency = in.readInt();
			m.adjust = in.readInt();
			m.volume = in.readInt();
			m.usetimePlayer = in.readLong();
			m.usetimeTherapy = in.readLong();
			return m;
		}

		public ProfileItemData[] newArray(int size) {
			return new ProfileItemData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this._id);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeInt(this.frequency);
		dest.writeInt(this.adjust);
		dest.writeInt(this.volume);
		dest.writeLong(this.usetimePlayer);
		dest.writeLong(this.usetimeTherapy);
	}

}
