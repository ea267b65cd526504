/*
 * Carries the outcome of a subscription action as two integer codes plus a message, parcelable so
 * it can pass between processes. The codes are stored as raw ints; the getters turn them back into
 * enum constants by indexing values(), which works because each constant's code equals its
 * ordinal.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CFSubscriptionState implements Parcelable{

		public enum CFActionCode {
			ACODE_ADD_ITEM_OBSERVER(0),
			ACODE_REMOVE_ITEM_OBSERVER(1),
			ACODE_REMOVE_ALL_ITEM_OBSERVER(2),
			ACODE_IDENTIFIER_NOT_AVAILABLE(3),
			ACODE_UNDEFINED_ACTION_CODE(4);
			
			CFActionCode (int value) {
				code = value;
			}

			public int getCode() { return code; }

			private int code;
		}
		
		public enum CFActionStatus {
			ASTATUS_SUBSCRIPTION_OK(0),
			ASTATUS_SUBSCRIPTION_REMOVED_OK(1),
			ASTATUS_ALL_SUBSCRIPTION_REMOVED_OK(2),
			ASTATUS_START_FRAMEWORK_OK(3),
			ASTATUS_SUBSCRIPTION_ERROR(4),
			ASTATUS_SUBSCRIPTION_REMOVED_ERROR(5),
			ASTATUS_SOURCE_NOT_ACTIVATED(6),
			ASTATUS_ALL_SUBSCRIPTION_REMOVED_ERROR(7),
			ASTATUS_ACTIVATING_CONTEXT_ERROR(8),
			ASTATUS_LOADING_CONTEXT_ERROR(9),
			ASTATUS_IDENTIFIER_NOT_AVAILABLE(10),
			ASTATUS_UNDEFINED_ACTION_STATUS(11);
			
			CFActionStatus (int value) {
				code = value;
			}

			public int getCode() { return code; }

			private int code;
		}
	//! Code of the action performed in the service
	public int action_code;
	//! Status information returned by the action performed.
	public int status_code;
	public String message;

	  /**
	   * Stores the raw code unchecked; a value outside 0..4 later makes getActionCode() throw
	   * ArrayIndexOutOfBoundsException.
	   */
	  public void setActionCode(int ac){
		  action_code = ac;
	  }

	  public void setActionStatus(int as){
		  status_code = as;
	  }

	  /**
	   * Both codes default to the UNDEFINED constants, 4 and 11.
	   */
	  public CFSubscriptionState(){
		message = new String("Empty default message");
		  action_code = CFActionCode.ACODE_UNDEFINED_ACTION_CODE.getCode();
	      status_code = CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS.getCode();
	  }
	  public CFSubscriptionState(CFActionCode ac, CFActionStatus as, String msg){
		  message = msg;
		  action_code = ac.getCode();
		  status_code = as.getCode();

	  }

	  /**
	   * Presets the undefined codes, though readFromParcel overwrites all three fields.
	   */
	  private CFSubscriptionState(Parcel in){
		  action_code = CFActionCode.ACODE_UNDEFINED_ACTION_CODE.getCode();
		  status_code = CFActionStatus.ASTATUS_UNDEFINED_ACTION_STATUS.getCode();
		  readFromParcel(in);
	  }

	 /**
	  * Field order here (message, action code, status code) must match readFromParcel exactly,
	  * since a Parcel is read back sequentially without field names.
	  */
	 public void writeToParcel(Parcel out, int flags) {
		 out.writeString(message);
		 out.writeInt(action_code);
		 out.writeInt(status_code);
	 }

	 private void readFromParcel(Parcel in) {
		 message = in.readString();
		 action_code = in.readInt();
		 status_code = in.readInt();
	 }

	 public int describeContents() {
	        return 0;
	 }

	 public void setMessage(String message) {
		this.message = message;
	 }
	 public void setActionCode(CFActionCode code){
		 this.action_code = code.getCode();
	 }

	 /**
	  * Maps the stored int to its constant by index: action_code 2 gives values()[2],
	  * ACODE_REMOVE_ALL_ITEM_OBSERVER, while any value below 0 or above 4 throws
	  * ArrayIndexOutOfBoundsException.
	  */
	 public CFActionCode getActionCode(){
		 CFActionCode[] names = CFActionCode.values();
		 return names[this.action_code];
	 }

	 public void setActionStatus(CFActionStatus code){
		 this.status_code = code.getCode();
	 }

	 /**
	  * Same index lookup over twelve statuses: status_code 10 gives
	  * ASTATUS_IDENTIFIER_NOT_AVAILABLE, and values outside 0..11 throw.
	  */
	 public CFActionStatus getActionStatus(){
		 CFActionStatus[] names = CFActionStatus.values();
		 return names[this.status_code];
	 }


	 	public static final Parcelable.Creator<CFSubscriptionState> CREATOR
					= new Parcelable.Creator<CFSubscriptionState>() {
				public CFSubscriptionState createFromParcel(Parcel in) {
					return new CFSubscriptionState(in);
				}

				public CFSubscriptionState[] newArray(int size) {
					return new CFSubscriptionState[size];
				}
		};

}
