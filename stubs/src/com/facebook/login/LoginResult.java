/* Stand-in for the Facebook SDK's LoginResult: a successful login; its token is AccessToken.getCurrentAccessToken(). */
package com.facebook.login;

public class LoginResult {

	LoginResult() {
	}
}
