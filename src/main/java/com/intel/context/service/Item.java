package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One piece of context information as text (JSON), as a source publishes it, a subscriber
 * receives it and the historical store keeps it.
 */
public class Item implements Parcelable {

	private String value;

	public Item(String value) {
		this.value = value;
	}

	private Item(Parcel in) {
		value = in.readString();
	}

	public String getValue() {
		return value;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
