/*
 * Parcelable holder for one place: city name, zip code, and latitude and longitude kept as
 * strings, all four filled together by setData.
 */
package com.calvolia.soundforest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationItemData implements Parcelable {
	private String city_name;
	private String zip_code;
	private String latitude;
	private String longitude;


	/**
	 * @param name
	 * @param zip
	 * @param latitude
	 * @param longitude
	 */
	public void setData(String name,String zip, String latitude, String longitude) {
		// All four values are stored as given, with no parsing or checking of the coordinate text.
		this.city_name 	= name;
		this.zip_code 	= zip;
		this.latitude 	= latitude;
		this.longitude 	= longitude;
	}


	public String getCityName() {
		return city_name;
	}
	public String getZipcode() {
		return zip_code;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}

	
	


    public static final Parcelable.Creator<LocationItemData> CREATOR 
    = new Parcelable.Creator<LocationItemData>(){
    
         public LocationItemData createFromParcel(Parcel in){
        	 LocationItemData targetData = new LocationItemData();
        	 
        	// Reads four strings in the order writeToParcel writes them (city, zip, latitude,
        	// longitude); changing one side without the other shifts every field.
        	targetData.city_name = in.readString();
 			targetData.zip_code = in.readString();
 			targetData.latitude = in.readString();
 			targetData.longitude = in.readString();

         	return targetData;
         	
         }
         
         public LocationItemData[] newArray(int size){
         	
           return new LocationItemData[size];
         }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.city_name);
		dest.writeString(this.zip_code);
		dest.writeString(this.latitude);
		dest.writeString(this.longitude);

	}
}
