/*
 * Loads one audio file's MediaStore record by id (duration, size, file path and MIME type) and
 * carries it through a Parcel. getMineType turns the stored MIME type into an AudioTrackData
 * format code.
 */
package com.calvolia.soundforest.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

public class PlayItemData implements Parcelable {
	private Context context;
	private long mediaId;
	private long duration;
	private long size;
	private String data;
	private String mineType;
	public static final String MINE_TYPE_MPEG = "mpeg";
	
	public boolean setData(Context cntxt, long media_id) {
		context = cntxt;
		String[] proj = { 
			     MediaStore.Audio.Media._ID,
			     MediaStore.Audio.Media.DURATION,
			     MediaStore.Audio.Media.SIZE,
			     MediaStore.Audio.Media.DATA,
			     MediaStore.Audio.Media.MIME_TYPE
		};
		
		boolean result = false;
		
		// The id is a long, so the selection is a plain numeric match that needs no selection
		// arguments.
		String whereVal = MediaStore.Audio.Media._ID + "=" + media_id;
		
		Cursor cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				proj, whereVal, null, null);
		// Fields are assigned only when a row is found; when false is returned, every field,
		// mediaId included, keeps its earlier value.
		if (cur != null && cur.getCount()>0) {
			if (cur.moveToFirst()) {
				mediaId = media_id;
				duration = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				size = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				data = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				mineType = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
				result = true;
			}
		}
		// Closed whether or not a row was found.
		if (cur != null)
			cur.close();
		
		return result;
	}
	
	public long getMediaId() {
		return mediaId;
	}
	
	public long getDuraton() {
		return duration;
	}
	
	public long getSize() {
		return size;
	}
	
	public String getData() {
		return data;
	}
	
	public String getMineType_old() {
		if (!TextUtils.isEmpty(mineType) && mineType.endsWith(MINE_TYPE_MPEG)) {
		}
		// Returns the MIME string exactly as it was read from MediaStore.
		return mineType;
	}
	
	public int getMineType() {
		// A MIME type ending in "mpeg", such as audio/mpeg, maps to MINE_MP3; anything else maps
		// to MINE_WAV, including null, empty, audio/x-wav and audio/mp4.
		if (!TextUtils.isEmpty(mineType) && mineType.endsWith(MINE_TYPE_MPEG)) {
			return AudioTrackData.MINE_MP3;
		}
		return AudioTrackData.MINE_WAV;
	}
	
    public static final Parcelable.Creator<PlayItemData> CREATOR 
    = new Parcelable.Creator<PlayItemData>(){
    
         public PlayItemData createFromParcel(Parcel in){
        	PlayItemData targetData = new PlayItemData();
        	 
        	targetData.mediaId = in.readLong();
        	targetData.duration = in.readLong();
        	targetData.size = in.readLong();
        	targetData.data = in.readString();
        	targetData.mineType = in.readString();

         	return targetData;
         	
         }
         
         public PlayItemData[] newArray(int size){
         	
           return new PlayItemData[size];
         }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The context field is not written, so an unparceled copy has a null context until setData
		// is called again.
		dest.writeLong(mediaId);
		dest.writeLong(duration);
		dest.writeLong(size);
		dest.writeString(data);
		dest.writeString(mineType);
	}
}
