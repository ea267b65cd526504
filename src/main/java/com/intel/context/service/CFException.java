package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/** \class CFException CFException.java com/intel/context/service/CFException.java
 *  \brief Returns exception info from the service.
 *
 *  CFException class implements the additional functionality for exceptions that occurred
 *  inside the service. CFException has the same functionality that Exception class has
 *  and is able to return exception info from the service.
 *  To enable exceptions to be transmitted from the service to the client CFException
 *  implements Parcelable interface.
 */
public class CFException extends Exception implements Parcelable {
	public enum Source {
		CFERROR_SRC_UNKNOWN(0),
		CFERROR_SRC_FRAMEWORK(1),
		CFERROR_SRC_SOURCE(2),
		CFERROR_SRC_INTERFACE(3),
		CFERROR_SRC_TRANSPORT(4),
		CFERROR_SRC_FRAMEWORK_POLICYENGINE(5),
		CFERROR_SRC_FRAMEWORK_STORE(6),
		CFERROR_SRC_FRAMEWORK_HISTORICALENGINE(7);
   
		Source (int value) {
			code = value;
		}

		public int getCode() { return code; }

		private int code;
	};
	
	public enum ErrorCode {
		CFERROR_SUCCESS(0),
		CFERROR_INTERNAL(1),
		CFERROR_NOT_IMPLEMENTED(2),
		CFERROR_INVALID_PARAM(3),
		CFERROR_NOT_FOUND(4),
		CFERROR_MEMORY_ALLOC_FAILED(5),
		CFERROR_NOT_INITIALIZED(6),
		CFERROR_ACCESS_DENIED(7),
		FREE(8),
		CFERROR_CLIENT_NO_POLICIES_MATCH(9),
		CFERROR_POLICY_NOSETID(10),
		CFERROR_POLICY_FORMAT(11),
		CFERROR_POLICY_NOID(12),
		CFERROR_POLICY_NORESOURCE(13),
		CFERROR_FATAL_ERROR(14),
	    CFERROR_ACCESS_DENIED_ERROR_DB(15),
	    CFERROR_INVALID_CREDENTIALS(16),
		CFERROR_ACCESS_NOT_DEFINED(17);
		
		ErrorCode (int value) {
			code = value;
		}

		
		public int getCode() { return code; }

		private int code;
   };
   
   //! Holds the source of a service
	 public Source source;
   //! Holds the code of an error occurred.
      public ErrorCode errCode;
   //! User defined error message.
      public String message;

      public void setSource(int code) {
		  Source[] names = Source.values();
		  this.source = names[code];
   	  }

	  public void setErrCode(int errorcode) {
		  ErrorCode[] names = ErrorCode.values();
		this.errCode = names[errorcode];
   	  }
      /**
       * \brief Getter for source.
       * \return Source of the exception.
       */
      public Source getSource() {
		return source;
	 }
      /**
       * \brief Setter for source.
       * \param source to be set.
       */
      public void setSource(Source source) {
		this.source = source;
	 }

      /**
       * \brief Getter for errCode.
       * \return ErrorCode of the exception.
       */
	public ErrorCode getErrCode() {
		return errCode;
	}

	/**
	 * \brief Setter for errCode.
	 * \param errCode to be set.
	 */
	public void setErrCode(ErrorCode errCode) {
		
		this.errCode = errCode;
	}

	/**
	 * \brief Setter for message.
	 * \param msg to be set.
	 */
	public void setMessage(String msg) {
		this.message = msg;
	}

	/**
   * \brief Constructor of the class.
   */
   public CFException() {
	   message = new String("Empty default exception");
	   source = Source.CFERROR_SRC_UNKNOWN;
	   errCode = ErrorCode.CFERROR_SUCCESS;
   }

   public CFException(String m, Source src, ErrorCode err) {
	   this.message = m;
	   this.source = src;
	   this.errCode = err;
   }
   private CFException(Parcel in){
	   source = Source.CFERROR_SRC_UNKNOWN;
	   errCode = ErrorCode.CFERROR_SUCCESS;
	   readFromParcel(in);

   }
   @Override
   public String getMessage(){
	   return this.message;
   }

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(source.getCode());
		dest.writeInt(errCode.getCode());
		dest.writeString(message);		
	}
	
	public void readFromParcel(Parcel in) {
		int source_code = in.readInt();
		int errCode_code = in.readInt();
		setErrCode(errCode_code);
		setSource(source_code);
		this.source.code = source_code;
		this.errCode.code = errCode_code;
		message = in.readString();
	}

   public int describeContents() {
   		return 0;
   	}

   public static final Parcelable.Creator<CFException> CREATOR
				= new Parcelable.Creator<CFException>() {
			public CFException createFromParcel(Parcel in) {
				return new CFException(in);
			}

			public CFException[] newArray(int size) {
				return new CFException[size];
			}
	};
}
