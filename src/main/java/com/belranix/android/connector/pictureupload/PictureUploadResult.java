package com.belranix.android.connector.pictureupload;

/**
 * Outcome of one upload: a code with a message fixed at construction. Byte counts stay 0 and
 * serverMessage stays null until their setters are called.
 */
public class PictureUploadResult {

    private long sentBytes;
    private long totalBytes;
    private String serverMessage;
    
    public static enum Code
    {
        RESULT_OK,
        RESULT_CONNECTION_ERROR,
        RESULT_SERVER_ERROR,        
        RESULT_LOW_MEMORY,
        RESULT_CANCELLED        // upload has been cancelled
    }

    private Code code;
    private String message;

    public Code getCode() {
        return code;
    }    
    
    public String getMessage() {
        return message;
    }

    public PictureUploadResult(Code code, String message) {
        this.code = code;
        this.message = message;    
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setSentBytes(long sentBytes) {
        this.sentBytes = sentBytes;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public long getSentBytes() {
        return sentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
    
}
