package com.belranix.android.connector.pictureupload;

/**
 * Outcome of one upload: a code with a message fixed at construction. The posted image's id and
 * time sent stay 0 and serverMessage stays null until their setters are called.
 */
public class PictureUploadResult {

    private long timeSent;
    private long imageId;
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

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public void setTimeSent(long timeSent) {
        this.timeSent = timeSent;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    public long getTimeSent() {
        return timeSent;
    }

    public long getImageId() {
        return imageId;
    }
    
}
