package unnamed;

import com.belranix.android.BaseConstants;
import com.belranix.android.connector.jsoncalls.NoRetryServerErrorException;
import com.belranix.android.connector.jsoncalls.BelranixUserNotLoggedInException;
import com.belranix.android.utils.log.BelranixLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ServerRequest extends ApiRequest implements RestCall {

	private String url;

	public ServerRequest(String request, boolean authenticated) {
		super(request, authenticated);
		url = request;
	}

	@Override
	public String execute() {

		if (BaseConstants.isTestMode()) {
			if (apiMethod != null) {
				BelranixLog.log(BelranixLog.LogType.ServerCall, apiMethod);
			}

		}

		// The parameters are taken together with whatever appendRandToken adds.
		String[] finalParams = appendRandToken(params);

		// count required to be even
		if (finalParams != null && finalParams.length % 2 != 0) {
			throw new RuntimeException("error in parameters count when calling " + apiMethod);
		}

		// The raw path stored by the constructor is replaced here by the full URL, so execute must
		// run before call.
		url = buildUrl(apiMethod, true, finalParams);
		return callWithRetries();
	}

	/**
	 * Empty hook for subclasses to adjust the connection before the response is read.
	 */
	@Override
	protected void configureConnection(HttpURLConnection connection) {

	}

	// opens the connection, adds the session header when authenticated and reads the response
	@Override
	public String call() throws NoRetryServerErrorException, BelranixUserNotLoggedInException, IOException {
		HttpURLConnection connection = null;
		try {
			DebugLog.logVerbose("skoutrest", url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			// The session header is added only for authenticated requests.
			if (useSession) {
				connection.setRequestProperty("session_id", SoapRequester.getSessionId(AppContext.getContext()));
			}
			configureConnection(connection);
			return readResponse(connection);
		} catch (MalformedURLException e) {
			DebugLog.logException("skoutrest", e);
			onError(e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}
