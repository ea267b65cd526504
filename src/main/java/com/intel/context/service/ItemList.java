/*
 * Lets a list of Item cross a Binder call: writeToParcel writes the items as a typed list, and the
 * private constructor reads them back through Item.CREATOR in the same order.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Insertion-ordered list of Item, as the historical store returns it.
 */
public class ItemList implements Parcelable {

	private ArrayList<Item> items = new ArrayList<Item>();

	public ItemList() {
	}

	private ItemList(Parcel in) {
		in.readTypedList(items, Item.CREATOR);
	}

	public int count() {
		return items.size();
	}

	public void append(Item value) {
		items.add(value);
	}

	/**
	 * Throws IndexOutOfBoundsException when idx is outside 0 to count()-1.
	 */
	public Item at(int idx) {
		return items.get(idx);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(items);
	}

	public static final Parcelable.Creator<ItemList> CREATOR = new Parcelable.Creator<ItemList>() {
		public ItemList createFromParcel(Parcel in) {
			return new ItemList(in);
		}

		public ItemList[] newArray(int size) {
			return new ItemList[size];
		}
	};
}
