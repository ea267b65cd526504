/*
 * Holds one subscription request (a context identifier, an include-all-data flag and an options
 * string) and moves it across processes as a Parcelable. The fields are public and are also
 * reachable through getters and setters. The three-argument constructor fills them through the
 * setters.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionTuplet implements Parcelable{

	public String identifier;
	public boolean includeAllData;
	public String options;
	
	
    public static final Parcelable.Creator<SubscriptionTuplet> CREATOR
    	= new Parcelable.Creator<SubscriptionTuplet>() {
	        public SubscriptionTuplet createFromParcel(Parcel in) {
	            return new SubscriptionTuplet(in);
	        }
	
	        public SubscriptionTuplet[] newArray(int size) {
	            return new SubscriptionTuplet[size];
	        }
    	};
    	
    	
    private SubscriptionTuplet(Parcel in){
    	readFromParcel(in);
    }
    public SubscriptionTuplet(){
    	
    }
    /**
     * A null identifier is accepted here, but Subscription.addItemObserver rejects a tuplet built
     * that way.
     */
    public SubscriptionTuplet(String identifier, boolean includeAllData, String options){
    	this.setIdentifier(identifier);
    	this.setIncludeAllData(includeAllData);
    	this.setOptions(options);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(identifier);
		// The flag is written as a boxed Boolean through writeValue. readFromParcel must therefore
		// read it back with readValue at the same position, between the two strings.
		out.writeValue(new Boolean(includeAllData));
		out.writeString(options);
	}
	
    private void readFromParcel(Parcel in) {
    	identifier=in.readString();
    	includeAllData=(Boolean)in.readValue(Boolean.class.getClassLoader());
    	options=in.readString();
    }
    
	public String getIdentifier() {
		return identifier;
	}


	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}


	public boolean isIncludeAllData() {
		return includeAllData;
	}


	public void setIncludeAllData(boolean includeAllData) {
		this.includeAllData = includeAllData;
	}


	public String getOptions() {
		return options;
	}


	public void setOptions(String options) {
		this.options = options;
	}
}
