package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tuple recording options and associated metadata.
 *
 */
public class RecordTuple implements Parcelable {

	/**
	 * Any of the three strings may be null. The no-arg constructor leaves all of them null.
	 */
	private String identifier;
	private String options;
	private String dateTimeRequest;
	
	public RecordTuple() {
		
	}

	/**
	 * Used only by CREATOR to rebuild an instance from a parcel.
	 */
	private RecordTuple(Parcel in){
		this.readFromParcel(in);
	}
	
	public RecordTuple(String identifier, String options, String dateTimeRequest){
		this.identifier = identifier;
		this.options = options;
		this.dateTimeRequest = dateTimeRequest;
	}
	
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getDateTimeRequest() {
		return dateTimeRequest;
	}

	public void setDateTimeRequest(String dateTimeRequest) {
		this.dateTimeRequest = dateTimeRequest;
	}
	
	public static final Parcelable.Creator<RecordTuple> CREATOR = new Parcelable.Creator<RecordTuple>() {
		public RecordTuple createFromParcel(Parcel in) {
			return new RecordTuple(in);
		}

		public RecordTuple[] newArray(int size) {
			return new RecordTuple[size];
		}
	};

	/**
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation.
	 * 
	 * @return a bitmask indicating the set of special object types marshaled by
	 *         the Parcelable.
	 */
	public int describeContents() {
		// No file descriptors are written, so no flags are set.
		return 0;
	}

	/**
	 * Writes the record tuple to a Parcel.
	 * 
	 * @param dest
	 *            The Parcel in which the values should be written
	 * @param flags
	 *            Parcelable write flags
	 * 
	 * @see RecordTuple
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// writeString and readString carry null through intact. The order identifier, options,
		// dateTimeRequest must match readFromParcel.
		dest.writeString(this.identifier);
		dest.writeString(this.options);
		dest.writeString(this.dateTimeRequest);
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them.
	 */
	private void readFromParcel(Parcel in) {
		this.identifier = in.readString();
		this.options = in.readString();
		this.dateTimeRequest = in.readString();
	}

}
