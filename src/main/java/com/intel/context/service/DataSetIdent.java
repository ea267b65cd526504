/*
 * Holds an identifier as a byte array that can be parceled and used as a map or set key, with
 * equality and hashing based on the array's content.
 */
package com.intel.context.service;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class DataSetIdent implements Parcelable{

   public byte [] value;

   private int vLength;
   
   private DataSetIdent(Parcel in){
	   readFromParcel(in);
   }
	   
   public DataSetIdent(){
   }

   public DataSetIdent(byte[] val) {
		setValue(val);
   }
   
   /**
    * Copies the input so later changes to the caller's array do not affect this key; a null
    * argument leaves value and vLength unchanged.
    */
   public void setValue(byte[] val){
	   if (val != null)
	   {
		   byte[] v = new byte[val.length];
		   System.arraycopy( val, 0, v, 0, val.length );
		   value = v;
		   vLength = value.length;
	   }
   }
   
   public byte[] getValue() { return value;}
   
   public void writeToParcel(Parcel out, int flags) {
	   out.writeInt(vLength);
	   out.writeByteArray(value);
   }
   	
   /**
    * The length is checked against the bytes left in the Parcel before allocating, so a negative
    * or oversized count fails with BadParcelableException instead of a huge allocation.
    */
   private void readFromParcel(Parcel in) {
	   vLength = in.readInt();
	   if (vLength < 0 || vLength > in.dataAvail()) {
		   throw new BadParcelableException("Invalid DataSetIdent length: " + vLength);
	   }
	   byte[] v = new byte[vLength];
	   in.readByteArray(v);
	   value = v;
   }

   public int describeContents() {
         return 0;
   }
   
   public static final Parcelable.Creator<DataSetIdent> CREATOR
		= new Parcelable.Creator<DataSetIdent>() {
	   public DataSetIdent createFromParcel(Parcel in) {
		   return new DataSetIdent(in);
	   }

	   public DataSetIdent[] newArray(int size) {
		   return new DataSetIdent[size];
	   }
   };

   @Override
   public boolean equals(Object obj)
   {
	   // Requires the exact class, so subclasses never compare equal.
	   if(obj != null && obj.getClass()== DataSetIdent.class)
	   {
		   byte[] valthis = this.getValue();
		   byte[] valobj = ((DataSetIdent) obj).getValue();
		   return Arrays.equals(valthis, valobj);
	   }
	   return false;
   }
   @Override
   public int hashCode()
   {
	   return Arrays.hashCode(this.getValue());
   }
   
}
