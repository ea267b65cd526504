/*
 * Checked exception carrying a message, a Source saying where an error arose, and an ErrorCode
 * saying what went wrong. Both enums wrap a fixed integer code, numbered from 1 in declaration
 * order and exposed through getCode. Only the three-argument constructor fills the source and
 * error code, while the message can also be set later through setMessage.
 */
package com.intel.aware.csp.historical.api;

public class CFException extends Exception {

    private static final long serialVersionUID = 1L;
    private ErrorCode mErrCode;
    private Source mSource;
    /**
     * Kept apart from Throwable's own message, which is never passed to super; getMessage below
     * returns this field instead, so the text given to the constructor or setMessage is what
     * callers see.
     */
    private String mMessage;

    public enum Source {
        CFERROR_SRC_UNKNOWN(1),
        CFERROR_SRC_FRAMEWORK(2),
        CFERROR_SRC_SOURCE(3),
        CFERROR_SRC_INTERFACE(4),
        CFERROR_SRC_TRANSPORT(5),
        CFERROR_SRC_FRAMEWORK_POLICYENGINE(6),
        CFERROR_SRC_FRAMEWORK_STORE(7),
        CFERROR_SRC_FRAMEWORK_HISTORICALENGINE(8);

        private Source(int c) {
            mCode = c;
        }
        public int getCode() {
            return mCode;
        }
        private int mCode;
    };

    public enum ErrorCode {
        CFERROR_SUCCESS(1),
        CFERROR_INTERNAL(2),
        CFERROR_NOT_IMPLEMENTED(3),
        CFERROR_INVALID_PARAM(4),
        CFERROR_NOT_FOUND(5),
        CFERROR_MEMORY_ALLOC_FAILED(6),
        CFERROR_NOT_INITIALIZED(7),
        CFERROR_ACCESS_DENIED(8),
        FREE(9),
        CFERROR_CLIENT_NO_POLICIES_MATCH(10),
        CFERROR_POLICY_NOSETID(11),
        CFERROR_POLICY_FORMAT(12),
        CFERROR_POLICY_NOID(13),
        CFERROR_POLICY_NORESOURCE(14),
        CFERROR_FATAL_ERROR(15),
        CFERROR_ACCESS_DENIED_ERROR_DB(16),
        CFERROR_INVALID_CREDENTIALS(17),
        CFERROR_ACCESS_NOT_DEFINED(18);

        private ErrorCode(int c) {
            mCode = c;
        }
        public int getCode() {
            return mCode;
        }
        private int mCode;
    };

    public void setSource(int source){

    }
    public void setSource(Source source){

    }
    public Source getSource(){
        return this.mSource;
    }

    public void setErrCode(int code){
    }
    public void setErrCode(ErrorCode code){
    }
    public ErrorCode getErrCode(){
        return this.mErrCode;
    }

    public void setMessage(String message){
        this.mMessage = message;
    }
    public String getMessage(){
        return this.mMessage;
    }

    /**
     * Leaves source, error code and message null; of these only the message can be filled in
     * later, via setMessage.
     */
    public CFException(){
    }
    public CFException(String message,
                       Source cferrorSrcInterface,
                       ErrorCode cferrorInternal) {
        this.mMessage = message;
        this.mSource = cferrorSrcInterface;
        this.mErrCode = cferrorInternal;
    }
}
