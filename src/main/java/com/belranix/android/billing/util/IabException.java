package com.belranix.android.billing.util;

import unnamed.PurchaseResult;

/**
 * Exception thrown when something went wrong
 */
public class IabException extends Exception {
    
    /**
     * The result that raised this exception; its message also becomes the exception message.
     */
    PurchaseResult mResult;

    public IabException(PurchaseResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new PurchaseResult(response, message));
    }
    /**
     * Every other constructor ends here, and r's message is read at once.
     */
    public IabException(PurchaseResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new PurchaseResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public PurchaseResult getResult() { return mResult; }
    
}
