/*
 * Carries a data store's type, options and value schema across a Binder call as three parcelled
 * strings, written and read back in the same order. Only the type has a getter.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a data store to create: its type (the store's name), options and value schema.
 */
public class DataStoreTuple implements Parcelable {

	private String type;
	private String options;
	private String valueSchema;

	public DataStoreTuple(String type, String options, String valueSchema) {
		this.type = type;
		this.options = options;
		this.valueSchema = valueSchema;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, so changing one order without the
	 * other would put values into the wrong fields.
	 */
	private DataStoreTuple(Parcel in) {
		type = in.readString();
		options = in.readString();
		valueSchema = in.readString();
	}

	public String getType() {
		return type;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(options);
		dest.writeString(valueSchema);
	}

	public static final Parcelable.Creator<DataStoreTuple> CREATOR = new Parcelable.Creator<DataStoreTuple>() {
		public DataStoreTuple createFromParcel(Parcel in) {
			return new DataStoreTuple(in);
		}

		public DataStoreTuple[] newArray(int size) {
			return new DataStoreTuple[size];
		}
	};
}
