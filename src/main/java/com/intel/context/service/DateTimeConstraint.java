/*
 * Holds a date-time constraint made of a ConstraintType (SPECIFIC or UNCONSTRAINED) and a DateTime
 * value, and lets it cross Android process boundaries as a Parcelable. writeToParcel writes the
 * type and then the value. The private Parcel constructor, reached through CREATOR, reads them
 * back in that same order. equals and hashCode both use type and value, so equal constraints
 * produce equal hashes.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class DateTimeConstraint implements Parcelable{
	
	public enum ConstraintType{
		SPECIFIC, UNCONSTRAINED
	}
	
	public ConstraintType type;
	public DateTime value;
	
	 /**
     * This field is needed for Android to be able to
     * create new objects, individually or as arrays.
     */
    public static final Parcelable.Creator<DateTimeConstraint> CREATOR = new Parcelable.Creator<DateTimeConstraint>() {
                        public DateTimeConstraint createFromParcel(Parcel in) {
                            return new DateTimeConstraint(in);
                        }
             
                        public DateTimeConstraint[] newArray(int size) {
   
                            return new DateTimeConstraint[size];
                        }
             };
   
             
             public DateTimeConstraint(){}
             
             
   /** we reconstruct from the Parcel
	 * @param in 
    */
     private DateTimeConstraint(Parcel in) {
            readFromParcel(in);
    }
     
     public DateTimeConstraint(ConstraintType mytype, DateTime myvalue){
    	 this.type = mytype;
    	 this.value = myvalue;
     }


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The type must be written before the value because readFromParcel reads them back by
		// position in this order.
		out.writeValue(this.type);
		out.writeValue(this.value);
	}
	
	private void readFromParcel(Parcel in) {
		// Class loaders are passed so readValue can resolve the enum and DateTime classes when
		// unmarshalling.
		this.type = (ConstraintType)in.readValue(ConstraintType.class.getClassLoader());
		this.value = (DateTime)in.readValue(DateTime.class.getClassLoader());
	}
	
	@Override
	public boolean equals(Object compareObj) {
		boolean retVal = true;
		
		/* check for reference equality. */
	    if (this == compareObj) {
	         retVal = true;
	    } else if(compareObj == null) {
	        retVal = false;
	    } else if(!(compareObj instanceof DateTimeConstraint)) {
	        retVal = false;
	        
	    /* Objects are of the same type, cast and check equality of instance fields   */
		} else {
	        DateTimeConstraint temp = (DateTimeConstraint) compareObj;
	        // Enum constants are singletons, so == is enough for type; value may be null on either
	        // side, and two nulls count as equal.
	        if(this.type == temp.type && (this.value == null ? temp.value == null : this.value.equals(temp.value))){
	        	retVal = true;
	        } else {
	        	retVal = false;
	        }
	    }
	    return retVal;
	}

	public int hashCode() {
		return java.util.Objects.hash(type, value);
	}
}
