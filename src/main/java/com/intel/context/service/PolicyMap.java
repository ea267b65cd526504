/*
 * Keeps named policy sets in an Android Bundle, each key mapping to a string list, and offers
 * map-like queries plus Parcelable support. The copy constructor builds a new Bundle with the same
 * entries, and writeToParcel and readFromParcel move the whole Bundle in one step. Equality and
 * hashing both work on the Bundle's string form, so two maps are equal when their toString output
 * matches.
 */
package com.intel.context.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Set;

/**
Simple map of string key with a list of string policies 
*/
public class PolicyMap implements Parcelable{
	private Bundle policyBundle;
	
	public PolicyMap(){
		policyBundle = new Bundle();
	}
	
	public PolicyMap(PolicyMap policyMap){
		policyBundle = new Bundle(policyMap.policyBundle);
	}
	
	public PolicyMap(Parcel in){
		readFromParcel(in);
	}
	
	public int size(){
		return policyBundle.size();
	}
	public boolean empty(){
		return policyBundle.isEmpty();
	}
	public void erase(String policySet){
		policyBundle.remove(policySet);
	}
	public void clear(){
		policyBundle.clear();
	}
	
	public boolean containsKey(String policySet){
		return policyBundle.containsKey(policySet);
	}
	
	public Set<String> getKeys(){
		return policyBundle.keySet();
	}
	
	public List<String> get(String policySet){
		// Returns null when the key is absent or its value is not a string list, which the unit
		// test relies on for an unknown key.
		return policyBundle.getStringArrayList(policySet);
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(policyBundle);
	}
	
public static final Parcelable.Creator<PolicyMap> CREATOR
= new Parcelable.Creator<PolicyMap>() {
	public PolicyMap createFromParcel(Parcel in) {
		return new PolicyMap(in);
	}

	public PolicyMap[] newArray(int size) {
		return new PolicyMap[size];
	}
};

private void readFromParcel(Parcel in){
	policyBundle = in.readBundle();
}

@Override
public boolean equals(Object obj) {
	if (this == obj)
		return true;
	if (obj == null)
		return false;
	if (!(obj instanceof PolicyMap))
		return false;
	PolicyMap other = (PolicyMap) obj;
	if (policyBundle.toString() == null) {
		if (other.policyBundle.toString() != null)
			return false;
	} else if (!policyBundle.toString().equals(other.policyBundle.toString()))
		return false;
	return true;
}

@Override
public int hashCode() {
	final int prime = 31;
	int result = 1;
	// Derived from the same toString text that equals compares, so equal maps get equal hash
	// codes. A null Bundle hashes to 31 (31 * 1 + 0).
	result = prime * result
			+ ((policyBundle == null) ? 0 : policyBundle.toString().hashCode());
	return result;
}

}
