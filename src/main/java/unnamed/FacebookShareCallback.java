/*
 * Turns a Graph response into exactly one listener call: onSuccess when there is no error, onError
 * with the SDK error code when there is one, and onError with -1 when the response itself is null.
 * Any error whose category is not transient also logs the user out through the given manager
 * before the listener hears about it.
 */
package unnamed;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * Handles the result of a Facebook graph request and logs out on non-transient errors.
 * Usage - pass it instance of FacebookManager and as callback to any facebook request
 *
 */

public class FacebookShareCallback implements GraphRequest.Callback {

    /**
     * Either may be null; a null manager skips the logout and a null listener skips the
     * notification.
     */
    private FacebookManager facebookManager;
    private ShareResultListener listener;

    public FacebookShareCallback(FacebookManager facebookManager, ShareResultListener listener){
        this.facebookManager = facebookManager;
        this.listener = listener;
    }

    @Override
    public void onCompleted(GraphResponse graphResponse) {
        if (graphResponse != null)
        {
            FacebookRequestError requestError = graphResponse.getError();
            if(requestError != null)
            {
                String message = requestError.getErrorMessage();
                int error = requestError.getErrorCode();
                String errorType = requestError.getErrorType();

                // Only a transient error keeps the current login; every other category, including
                // login-recoverable ones, clears it before the error is logged.
                if(requestError.getCategory() != FacebookRequestError.Category.TRANSIENT ) {
                    DebugLog.logVerbose("skouterror", "Category: "+ requestError.getCategory() + "... resetting session");
                    if(facebookManager != null) {
                        facebookManager.logOut();
                    }
                }

                DebugLog.logBelranixError("skouterror", errorType + " rc: " + error + " - " + message + " -category: " + requestError.getCategory());

                if(listener!= null){
                    // textOnly is always false from this callback.
                    listener.onError(error, false);
                }
            }
            else
            {
                DebugLog.logDebug("skoutshare", "post successful!");
                if(listener!= null){
                    listener.onSuccess();
                }
            }
        }
        else
        {
            DebugLog.logDebug("skoutshare", "facebook returned null???");
            if(listener!= null){
                // With no response there is no error code to read, so the listener receives -1.
                listener.onError(-1, false);
            }
        }
    }

    public interface ShareResultListener{
        void onError(int errorCode, boolean textOnly);
        void onSuccess();
    }
}
