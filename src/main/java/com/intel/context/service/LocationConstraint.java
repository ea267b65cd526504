/*
 * Describes a location filter of one of three kinds (current location, a rectangle given by
 * north-west and south-east corners, or a radius) and carries it across processes as a Parcelable.
 * CREATOR rebuilds instances through the private Parcel constructor, which reads the fields in the
 * same order writeToParcel writes them. Equality and hashing use all four fields, and either
 * coordinate may be null.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationConstraint implements Parcelable {
    public enum ConstraintType {
        CURRENT_LOCATION, RECTANGULAR, RADIUS
    };
    public ConstraintType type;
    public LocationCoordinate nw;
    public LocationCoordinate se;
    public double radius;
    
    public static final Parcelable.Creator<LocationConstraint> CREATOR
    = new Parcelable.Creator<LocationConstraint>() {
        public LocationConstraint createFromParcel(Parcel in) {
            return new LocationConstraint(in);
        }
        
        public LocationConstraint[] newArray(int size) {
            return new LocationConstraint[size];
        }
    };
    
    private LocationConstraint(Parcel in){
    	readFromParcel(in);
    }
    public LocationConstraint(){
    	
    }
    public LocationConstraint(ConstraintType mytype, LocationCoordinate mynw, LocationCoordinate myse, double myradius){
    	type=mytype;
    	nw=mynw;
    	se=myse;
    	radius=myradius;
    }


 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Order here must match readFromParcel: type, nw, se, then radius. writeValue tags each
		// value, so null fields survive the round trip.
		out.writeValue(type);
		out.writeValue(nw);
		out.writeValue(se);
		out.writeDouble(radius);
	}

    private void readFromParcel(Parcel in) {
    	type=(ConstraintType)in.readValue(ConstraintType.class.getClassLoader());
    	nw=(LocationCoordinate)in.readValue(LocationCoordinate.class.getClassLoader());
    	se=(LocationCoordinate)in.readValue(LocationCoordinate.class.getClassLoader());
    	radius=in.readDouble();
    }
    
    public boolean equals(Object compareObj){
    	if (this==compareObj)
    		return true;
    	if (compareObj == null)
    		return false;
    	if (!(compareObj instanceof LocationConstraint))
    		return false;
    	
    	LocationConstraint temp = (LocationConstraint)compareObj;
    	
    	// Radius is compared with ==, so 2.5 and 2.5 match, but any difference, however small,
    	// makes the constraints unequal.
    	return (this.type == temp.type && sameCoordinate(this.nw, temp.nw) && sameCoordinate(this.se, temp.se) && this.radius == temp.radius);
    }

    public int hashCode() {
    	return java.util.Objects.hash(type, nw, se, radius);
    }

    private static boolean sameCoordinate(LocationCoordinate a, LocationCoordinate b) {
    	return (a == null) ? (b == null) : a.equals(b);
    }
}
