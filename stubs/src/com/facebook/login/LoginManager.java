/*
 * Stand-in for the Facebook SDK's LoginManager: no account is signed in unless system property
 * stub.facebook.account names one. Then a login grants the permissions asked for and sets the
 * current AccessToken; without one it ends in the callback's onCancel. Answers on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	private void logIn(final Collection<String> permissions) {
		final FacebookCallback<LoginResult> callback = this.callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (System.getProperty("stub.facebook.account") == null) {
					if (callback != null) {
						callback.onCancel();
					}
					return;
				}
				Set<String> granted = new HashSet<String>(permissions);
				AccessToken current = AccessToken.getCurrentAccessToken();
				if (current != null) {
					granted.addAll(current.getPermissions());
				}
				AccessToken.setCurrentAccessToken(new AccessToken(granted));
				if (callback != null) {
					callback.onSuccess(new LoginResult());
				}
			}
		});
	}
}
