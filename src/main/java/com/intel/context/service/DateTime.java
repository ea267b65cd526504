/*
 * Holds a point in time as a GMT time value plus a time-zone offset and an unknown flag,
 * parcelable for transfer; equals and hashCode both use all three fields, so instances work as
 * hash keys.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class DateTime implements Parcelable{
        
        public boolean unknown;

        public long gmtTime;

        public int offset;

        private DateTime(Parcel in){
                readFromParcel(in);
        }
        
        /**
         * Leaves unknown false and offset 0, so a default instance equals new DateTime(false, 0,
         * 0).
         */
        public DateTime(){
                setGmtTime(0);

        }
        
        public DateTime(boolean unk, long GMTTime, int tzOffset){
                setUnknown(unk);
                setGmtTime(GMTTime);
                setOffset(tzOffset);
        }
        
        public boolean isUnknown() {
                return unknown;
        }

        public void setUnknown(boolean unknown) {
                this.unknown = unknown;
        }
        
        public long getGmtTime() {
                return gmtTime;
        }

        public void setGmtTime(long GMTTime) {
                this.gmtTime = GMTTime;
        }

        public int getOffset() {
                return offset;
        }

        public void setOffset(int tzOffset) {
                this.offset = tzOffset;
        }

        public int describeContents() {
                return 0;
        }

        /**
         * The flag goes through writeValue as a Boolean, which readFromParcel reads back with
         * readValue and unboxes; the order flag, time, offset must stay the same on both sides.
         */
        public void writeToParcel(Parcel dest, int flags) {
                dest.writeValue(new Boolean(unknown));
                dest.writeLong(gmtTime);
                dest.writeInt(offset);
        }
        
        private void readFromParcel(Parcel in) {
                unknown = (Boolean) in.readValue(Boolean.class.getClassLoader());
                gmtTime = in.readLong();
                offset = in.readInt();
        }
    
        
        public boolean equals(Object compareObj){

        	boolean ret= false;
            if (this == compareObj){
            	ret = true;
            }else if (compareObj == null){
            	ret = false;
            }else if(!(compareObj instanceof DateTime)){
            	ret = false;
            }else{
	    		
            	DateTime temp = (DateTime) compareObj;
	    		if(   this.isUnknown() == temp.isUnknown()
	    		   && this.getGmtTime() == temp.getGmtTime()
	    		   && this.getOffset() == temp.getOffset()){
	    				ret = true;
	    		}else
	    			ret = false;
            }
    		
    		return ret;
        }

        public int hashCode(){
        	int result = unknown ? 1 : 0;
        	// Folds the 64-bit time into 32 bits by XOR of its high and low halves: for gmtTime
        	// 2^32 + 5 the halves 1 and 5 give 4, so with unknown false and offset 60 the hash is
        	// 31 * 4 + 60 = 184.
        	result = 31 * result + (int) (gmtTime ^ (gmtTime >>> 32));
        	result = 31 * result + offset;
        	return result;
        }
     
        
        public static final Parcelable.Creator<DateTime> CREATOR
        = new Parcelable.Creator<DateTime>() {
                public DateTime createFromParcel(Parcel in) {
                return new DateTime(in);
        }

        public DateTime[] newArray(int size) {
                return new DateTime[size];
        }
        };
}
