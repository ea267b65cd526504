/*
 * Sends a context identifier across a Binder call as one parcelled string, which CREATOR rebuilds
 * on the receiving side.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The details of a context identifier a source registers with the Context Aware Core.
 */
public class IdentifierInfo implements Parcelable {

	/**
	 * This field is public and mutable, so the receiver gets whatever it holds when writeToParcel
	 * runs, including null.
	 */
	public String identifier;

	public IdentifierInfo(String identifier) {
		this.identifier = identifier;
	}

	private IdentifierInfo(Parcel in) {
		identifier = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
	}

	public static final Parcelable.Creator<IdentifierInfo> CREATOR = new Parcelable.Creator<IdentifierInfo>() {
		public IdentifierInfo createFromParcel(Parcel in) {
			return new IdentifierInfo(in);
		}

		public IdentifierInfo[] newArray(int size) {
			return new IdentifierInfo[size];
		}
	};
}
