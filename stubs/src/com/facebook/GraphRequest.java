/*
 * Stand-in for the Facebook SDK's GraphRequest (posts to the feed / photos): nothing is posted.
 * Without an access token it fails as an expired login (190); with one it succeeds.
 */
package com.facebook;

import android.os.Bundle;

public class GraphRequest {

	private AccessToken accessToken;
	Callback callback;

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void setGraphPath(String graphPath) {
	}

	public void setParameters(Bundle parameters) {
	}

	public void setHttpMethod(HttpMethod httpMethod) {
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	GraphResponse respond() {
		if (accessToken == null) {
			return new GraphResponse(new FacebookRequestError(190, "OAuthException", "No Facebook account is signed in",
					FacebookRequestError.Category.LOGIN_RECOVERABLE));
		}
		return new GraphResponse(null);
	}

	public interface Callback {

		void onCompleted(GraphResponse response);
	}
}
