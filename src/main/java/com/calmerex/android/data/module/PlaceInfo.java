/*
 * Stores a place record as a cloud object of class PlaceInfo, reading and writing each field under
 * a fixed string key. The Parcel constructor and CREATOR let Android rebuild the object from a
 * Parcel through the parent class. Latitude and longitude are kept as two separate keys, and the
 * display name falls back to the address when no name is set.
 */
package com.calmerex.android.data.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("PlaceInfo")
public class PlaceInfo extends AVObject
{
	public PlaceInfo() {
		super();
	}

	public PlaceInfo(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<PlaceInfo> CREATOR = new Parcelable.Creator<PlaceInfo>()
	{
		@Override
		public PlaceInfo createFromParcel(Parcel source) {
			return new PlaceInfo(source);
		}

		@Override
		public PlaceInfo[] newArray(int size) {
			return new PlaceInfo[size];
		}
	};

	public void setUserName(String userName) {
		put("userName", userName);
	}

	public void setPlaceName(String placeName) {
		put("placeName", placeName);
	}

	public String getPlaceName() {
		return getString("placeName");
	}

	public void setPlaceAddress(String placeAddress) {
		put("placeAddress", placeAddress);
	}

	public String getPlaceAddress() {
		return getString("placeAddress");
	}

	/**
	 * Writes two plain double keys rather than one geo-point value, so the two getters below read
	 * them back separately.
	 */
	public void setPlaceGeoPoint(double latitude, double longitude) {
		put("latitude", latitude);
		put("longitude", longitude);
	}

	public double getPlaceGeoLat() {
		return getDouble("latitude");
	}

	public double getPlaceGeoLong() {
		return getDouble("longitude");
	}

	public void setPlaceComment(String placeComment) {
		put("placeComment", placeComment);
	}

	public String getPlaceComment() {
		return getString("placeComment");
	}

	public void setPlaceTownInfo(String townInfo) {
		put("townInfo", townInfo);
	}

	public String getPlaceTownInfo() {
		return getString("townInfo");
	}

	/**
	 * Example: a name of null or "" returns the address, while a name of "Home" returns "Home".
	 */
	public String getDisplayName() {
		return getPlaceName() == null || getPlaceName().isEmpty() ? getPlaceAddress() : getPlaceName();
	}
}
