/*
 * Wraps an optional CFException so it can cross a Parcel, with a set flag marking whether an
 * exception is held; writeToParcel and readFromParcel must mirror each other, writing and reading
 * the flag first and the exception only when the flag is true.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CFExceptionContainer implements Parcelable {
	
	private CFException e;
	private boolean set;
	
	/**
	 * Starts empty: a default CFException is held but set stays false, so isEmpty() is true while
	 * getE() is non-null.
	 */
	public CFExceptionContainer() {
		e = new CFException();
		set = false;
	}
	
	private CFExceptionContainer(Parcel in) {
		readFromParcel(in);
	}
	
	public boolean isEmpty() {
		return !set;
	}

	public int describeContents() {
 
		return 0;
	}

	public CFException getE() {
		return e;
	}
	
	public void clearE() {
		set = false;
		e = null;
	}

	public void setE(CFException e) {
		if (e == null) {
			set = false;
		} else {
			set = true;
		}
		this.e = e;
	}
	

	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeValue(new Boolean(set));
		if (set) {
			dest.writeValue(e);
		}		
	}
	
	public void readFromParcel(Parcel in) {
		set = (Boolean) in.readValue(Boolean.class.getClassLoader());
		if (set) {
			e =  (CFException) in.readValue(CFException.class.getClassLoader());
		} else {
			e = null;
		}
	}
	
	
	public static final Parcelable.Creator<CFExceptionContainer> CREATOR
    = new Parcelable.Creator<CFExceptionContainer>() {
    public CFExceptionContainer createFromParcel(Parcel in) {
        return new CFExceptionContainer(in);
    }

    public CFExceptionContainer[] newArray(int size) {
        return new CFExceptionContainer[size];
    }
};

}
