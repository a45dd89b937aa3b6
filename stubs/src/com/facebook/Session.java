/*
 * Stand-in for the Facebook SDK 3.x Session: no account is signed in unless system property
 * stub.facebook.account names one. Then opening (or asking for more permissions) grants the
 * permissions asked for, with the account's token stub.facebook.token (else the account name);
 * without one the open fails (CLOSED_LOGIN_FAILED). Callbacks come on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	private Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED_LOGIN_FAILED || state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	/**
	 * This stub has no check that the session is not already open; the SDK's Session refuses to
	 * open a session that is already opened.
	 */
	public void openForRead(OpenRequest request) {
		if (request.callback != null) {
			callbacks.add(request.callback);
		}
		authorize(request.permissions, null);
	}

	/**
	 * Permissions are granted here even when the session is not open, whereas the SDK's Session
	 * rejects a new-permissions request on a session that is not open.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		authorize(request.permissions, request.callback);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		authorize(request.permissions, request.callback);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		setState(SessionState.CLOSED, null, null);
	}

	/**
	 * The state jumps straight to OPENED, OPENED_TOKEN_UPDATED or CLOSED_LOGIN_FAILED in this
	 * stub; the SDK's Session first reports OPENING to its callbacks.
	 */
	private void authorize(final List<String> requested, final StatusCallback requestCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String account = System.getProperty("stub.facebook.account");
				if (account == null) {
					setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account is signed in"), requestCallback);
					return;
				}
				SessionState next = isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
				accessToken = System.getProperty("stub.facebook.token", account);
				for (String permission : requested) {
					if (!permissions.contains(permission)) {
						permissions.add(permission);
					}
				}
				setState(next, null, requestCallback);
			}
		});
	}

	private void setState(SessionState newState, Exception exception, StatusCallback requestCallback) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, exception);
		}
		if (requestCallback != null) {
			requestCallback.call(this, state, exception);
		}
	}

	public interface StatusCallback {

		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {

		public Builder(Context context) {
		}

		/**
		 * The application id is ignored in this stub, unlike the SDK, which uses it for the login.
		 */
		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {

		List<String> permissions = Collections.emptyList();
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {

		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
