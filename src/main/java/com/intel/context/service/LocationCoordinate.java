/*
 * Carries a latitude and longitude pair across Binder calls and compares pairs by value, so
 * coordinates can be matched against each other or used as map keys.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point given by latitude and longitude, as the corners of a LocationConstraint.
 */
public class LocationCoordinate implements Parcelable {
	public double latitude;
	public double longitude;

	public LocationCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Reads latitude, then longitude, the same order writeToParcel writes them.
	 */
	private LocationCoordinate(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}

	public boolean equals(Object compareObj) {
		if (this == compareObj)
			return true;
		if (!(compareObj instanceof LocationCoordinate))
			return false;
		LocationCoordinate temp = (LocationCoordinate) compareObj;
		// Compares both doubles exactly with == and no tolerance, so 1.0000001 and 1.0 count as
		// different points.
		return this.latitude == temp.latitude && this.longitude == temp.longitude;
	}

	public int hashCode() {
		// Combines both fields through Objects.hash, which boxes them as Double.
		return java.util.Objects.hash(latitude, longitude);
	}

	public static final Parcelable.Creator<LocationCoordinate> CREATOR = new Parcelable.Creator<LocationCoordinate>() {
		public LocationCoordinate createFromParcel(Parcel in) {
			return new LocationCoordinate(in);
		}

		public LocationCoordinate[] newArray(int size) {
			return new LocationCoordinate[size];
		}
	};
}
