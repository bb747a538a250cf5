/*
 * Parcelable record of a saved blend: an id, a name, three blending item names and one volume per
 * item, with slots 01, 02 and 03 paired by position. getItems and getVolums expose the three slots
 * as arrays in that order. The Parcelable code writes and reads the id, name, items and volumes in
 * a fixed order.
 */
package com.calvolia.soundforest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvolia.soundforest.common.util.Slog;

public class MyBlendingItemData implements Parcelable {
	private int _id;
	private String name;
	private String blending_item_01;
	private String blending_item_02;
	private String blending_item_03;
	private int blending_volume_01;
	private int blending_volume_02;
	private int blending_volume_03;

	/**
	 * MyBlending
	 * 
	 * @param id
	 * @param name
	 * @param item1
	 * @param item2
	 * @param item3
	 * @param volume1
	 * @param volume2
	 * @param volume3
	 */
	public void setData(int id, String name, String item1, String item2, String item3, int volume1, int volume2, int volume3) {
		// Sets every field, including the id, and then logs the id, name and three items but not
		// the volumes.
		this._id 					= id;
		this.name 					= name;
		this.blending_item_01 		= item1;
		this.blending_item_02 		= item2;
		this.blending_item_03 		= item3;
		this.blending_volume_01 	= volume1;
		this.blending_volume_02 	= volume2;
		this.blending_volume_03 	= volume3;
		Slog.d("Blending item","setData-id:"+id+",name:"+name+",item1:"+item1+",item2:"+item2+",item3:"+item3);
				
	}
	/**
	 * Leaves _id unchanged (0 on a new object) and does not log; setId assigns the id separately.
	 */
	public void setData(String name, String item1, String item2, String item3, int volume1, int volume2, int volume3) {
		this.name 					= name;
		this.blending_item_01 		= item1;
		this.blending_item_02 		= item2;
		this.blending_item_03 		= item3;
		this.blending_volume_01 	= volume1;
		this.blending_volume_02 	= volume2;
		this.blending_volume_03 	= volume3;
		
	}
	public void setId (int value){
		_id = value;
	}
	public int getId(){
		return _id;
	}

	public String getName() {
		return name;
	}
	public void setItem01 (String value){
		blending_item_01 = value;
	}
	public String getItem01(){
		return blending_item_01;
	}
	public void setItem02 (String value){
		blending_item_02 = value;
	}
	public String getItem02(){
		return blending_item_02;
	}
	public void setItem03 (String value){
		blending_item_03 = value;
	}
	public String getItem03(){
		return blending_item_03;
	}
	public String[] getItems (){
		 // Builds a new array on each call, so replacing an element of the result does not change
		 // this object; index 0 holds item 01.
		 String[] value = {blending_item_01,blending_item_02,blending_item_03};
		return value;
	}
	public void setVolume01 (int value){
		blending_volume_01 = value;
	}
	public int getVolume01(){
		return blending_volume_01;
	}
	public void setVolume02 (int value){
		blending_volume_02 = value;
	}
	public int getVolume02(){
		return blending_volume_02;
	}
	public void setVolume03 (int value){
		blending_volume_03 = value;
	}
	public int getVolume03(){
		return blending_volume_03;
	}
	public int[] getVolums(){
		// Also a new array on each call; index i holds the volume for the item at index i of
		// getItems.
		int[] vols = {blending_volume_01,blending_volume_02,blending_volume_03};
		
		return vols;
	}
	

    public static final Parcelable.Creator<MyBlendingItemData> CREATOR 
    = new Parcelable.Creator<MyBlendingItemData>(){
    
         public MyBlendingItemData createFromParcel(Parcel in){
        	 MyBlendingItemData targetData = new MyBlendingItemData();
 			
 			// The order must match writeToParcel: the id int, the name, the three item strings,
 			// then the three volume ints.
 			targetData._id = in.readInt();
 			targetData.name = in.readString();
 			targetData.blending_item_01 = in.readString();
 			targetData.blending_item_02 = in.readString();
 			targetData.blending_item_03 = in.readString();
 			targetData.blending_volume_01 = in.readInt();
 			targetData.blending_volume_02 = in.readInt();
 			targetData.blending_volume_03 = in.readInt();
 			
         	return targetData;
         	
         }
         
         public MyBlendingItemData[] newArray(int size){
         	
           return new MyBlendingItemData[size];
         }
    };
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(this._id);
		dest.writeString(this.name);
		dest.writeString(this.blending_item_01);
		dest.writeString(this.blending_item_02);
		dest.writeString(this.blending_item_03);
		dest.writeInt(this.blending_volume_01);
		dest.writeInt(this.blending_volume_02);
		dest.writeInt(this.blending_volume_03);
		
	}
}
