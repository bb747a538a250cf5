/*
 * Parcelable record of one blending sound: its id, file name, duration, genre, Korean and English
 * titles, four weights (weather, emotion, intelligence, season), preferred volume and except/free
 * flags, plus a selection flag for list use. writeToParcel and CREATOR handle the same thirteen
 * fields in the same order. The selection flag is not written, so an unparceled copy always starts
 * unselected.
 */
package com.calvolia.soundforest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvolia.soundforest.common.util.CommonUtils;

public class BlendingItemData implements Parcelable {
	private int _uniq_id; // PK
	private String file_name;
	private int duration;
	private String genre;
	private String title_kr;
	private String title_en;
	private int weather;
	private int bio_emotion;
	private int bio_intelligence;
	private int season;
	private int pref_volume;
	private boolean is_except;
	private boolean is_free;

	private boolean isSelected;
	
	/**
	 * Sets every stored field except the except/free flags and the selection flag, which keep
	 * their current values.
	 */
	public void setData(int id, String name, int duration, String gen,
			String titleKr, String titleEn, int wether, int bio_emo,
			int bio_int, int season, int pref_vol) {

		this._uniq_id = id;
		this.file_name = name;
		this.duration = duration;
		this.genre = gen;
		this.title_kr = titleKr;
		this.title_en = titleEn;
		this.weather = wether;
		this.bio_emotion = bio_emo;
		this.bio_intelligence = bio_int;
		this.season = season;
		this.pref_volume = pref_vol;
	}

	public void setData(int id, String name, int duration, String gen,
			String titleKr, String titleEn, int wether, int bio_emo,
			int bio_int, int season, int pref_vol, boolean is_free, boolean is_except ) {
		// Sets the two flags, then delegates the remaining eleven values to the shorter overload,
		// which leaves the flags alone.
		this.is_except = is_except;
		this.is_free = is_free;
		setData(id, name, duration, gen, titleKr, titleEn, wether, bio_emo, bio_int, season, pref_vol);
	}

	public int getItemUid() {
		return _uniq_id;
	}

	public String getFileName() {
		return file_name;
	}

	public int getDuration() {
		return duration;
	}

	public String getGenre() {
		return genre;
	}

	public String getTitle() {
		// Chooses title_kr when CommonUtils.isKoreanLanguage() is true, otherwise title_en; either
		// may be null if it was never set.
		return (CommonUtils.isKoreanLanguage()) ? title_kr : title_en;
	}

	public String getTitleKr() {
		return this.title_kr;
	}
	
	public String getTitleEn() {
		return this.title_en;
	}
	
	public int getWetherWeight() {
		return weather;
	}

	public int getBioEmoWeight() {
		return bio_emotion;
	}

	public int getBioIntWeight() {
		return bio_intelligence;
	}

	public int getSeasonWeight() {
		return season;
	}

	public void setPrefVolume(int value) {
		pref_volume = value;
	}
	public int getPrefVolume() {
		return pref_volume;
	}

	public void setIsExcept(boolean value) {
		is_except = value;
	}	
	public boolean getIsExcept() {
		return is_except;
	}

	public void setIsFree(boolean value) {
		is_free = value;
	}	
	public boolean getIsFree() {
		return is_free;
	}
	
	
	public void setSelected(boolean selected) {
		isSelected = selected;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void toggleSelected() {
		isSelected = !isSelected;
	}
	
    public static final Parcelable.Creator<BlendingItemData> CREATOR 
    = new Parcelable.Creator<BlendingItemData>(){
    
         public BlendingItemData createFromParcel(Parcel in){
        	 BlendingItemData targetData = new BlendingItemData();
 			
         	targetData._uniq_id = in.readInt();
 			targetData.file_name = in.readString();
 			targetData.duration = in.readInt();
 			targetData.genre = in.readString();
 			targetData.title_kr = in.readString();
 			targetData.title_en = in.readString();
 			targetData.weather = in.readInt();
 			targetData.bio_emotion = in.readInt();
 			targetData.bio_intelligence = in.readInt();
 			targetData.season = in.readInt();
 			targetData.pref_volume = in.readInt();
 			// Booleans travel as ints; only 1 reads back as true, and any other value reads as
 			// false.
 			targetData.is_except = in.readInt() == 1 ? true : false;
 			targetData.is_free = in.readInt() == 1 ? true : false;
         	
         	return targetData;
         	
         }
         
         public BlendingItemData[] newArray(int size){
         	
           return new BlendingItemData[size];
         }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
    	// The order must match createFromParcel field by field; a new field has to go in at the
    	// same position on both sides, or every later field is read into the wrong slot.
    	dest.writeInt(this._uniq_id);
		dest.writeString(this.file_name);
		dest.writeInt(this.duration);
		dest.writeString(this.genre);
		dest.writeString(this.title_kr);
		dest.writeString(this.title_en);
		dest.writeInt(this.weather);
		dest.writeInt(this.bio_emotion);
		dest.writeInt(this.bio_intelligence);
		dest.writeInt(this.season);
		dest.writeInt(this.pref_volume);
		// true is written as 1 and false as 0, matching the check in createFromParcel.
		dest.writeInt(this.is_except ? 1 : 0);
		dest.writeInt(this.is_free ? 1 : 0);
		
	}
}
