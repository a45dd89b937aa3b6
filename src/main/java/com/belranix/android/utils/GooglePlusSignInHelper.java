/*
 * Drives a Google+ sign-in through a GoogleApiClient tied to one activity, and separately fetches
 * an OAuth token on a background task. signIn stores the callback, then either reads the current
 * person at once or connects. onConnected turns the profile into a GooglePlusData for
 * onSignInSuccess, while a failed connection launches a resolution flow. The host activity must
 * forward onActivityResult and onCreateDialog here. The resolution, Play Services dialog and auth
 * recovery codes all return through them and restart the matching step.
 */
package com.belranix.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.branovan.android.R;

import java.io.IOException;

import unnamed.AppController;
import unnamed.AppUtils;
import unnamed.EventLogger;
import unnamed.DebugLog;

public class GooglePlusSignInHelper implements ConnectionCallbacks, OnConnectionFailedListener {

	/**
	 * Matched as substrings against the profile image URL; a match means the image is treated as
	 * absent.
	 */
	public static final String[] DEFAULT_PHOTO_URLS = new String[]{
			"-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg",
			"-QnWVGLxBwpE/AAAAAAAAAAI/AAAAAAAAAAA/SDeytkZzggM/photo.jpg"
	};

	/**
	 * Callback used for sign-in result.
	 */
	public interface SignInCallback {

		void onSignInSuccess(GooglePlusData data);

		void onSignInCancelled();
	}

	/**
	 * Data model for data returned from sign-in process.
	 */
	public static class GooglePlusData implements Parcelable{
		/**
		 * deliverPersonData fills neither flags nor extraData, so they keep their defaults unless
		 * set by a caller or read from a parcel.
		 */
		public String accountName, givenName, birthday, imageUrl, extraData;
		public int gender = -1;
		public int flags = -1;

		public static final Creator<GooglePlusData> CREATOR = new Creator() {
			public Object createFromParcel(Parcel in) {
				return readData(in);
			}
			public Object[] newArray(int size) {
				return newData(size);
			}
			private GooglePlusData readData(Parcel in) {
				return new GooglePlusData(in);
			}
			private GooglePlusData[] newData(int size) {
				return new GooglePlusData[size];
			}
		};

		public GooglePlusData() { }
		public GooglePlusData(Parcel in) {
			readFromParcel(in);
		}

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The field order here and in readFromParcel must stay identical, because a Parcel is
			// read back in sequence with no field names.
			dest.writeString(accountName);
			dest.writeString(givenName);
			dest.writeString(birthday);
			dest.writeString(imageUrl);
			dest.writeInt(gender);
			// this.flags is needed because the parameter named flags shadows the field.
			dest.writeInt(this.flags);
			dest.writeString(extraData);
		}

		private void readFromParcel(Parcel parcel) {
			accountName = parcel.readString();
			givenName = parcel.readString();
			birthday = parcel.readString();
			imageUrl = parcel.readString();
			gender = parcel.readInt();
			flags = parcel.readInt();
			extraData = parcel.readString();
		}
	}

	/**
	 * Callback used for auth token.
	 */
	public interface TokenListener {
		void onTokenReceived(String token);
	}

	// Request codes: 50051 connection resolution, 50052 Play Services dialog, 50053 auth recovery.
	private SignInCallback callback = null;
	/**
	 * Replaced on each requestToken call, so only the latest listener hears a result, including
	 * results of earlier fetches still running.
	 */
	private TokenListener tokenListener = null;

	private Activity activity;
	private GoogleApiClient client;
	private String token;
	/**
	 * Kept so the token fetch can be retried with the same account after the auth recovery
	 * activity returns.
	 */
	private String tokenAccountName;

	private final String logTag = "skoutgoogle";

	/**
	 * Set the activity that receives any sign-in result call-back.
	 */
	public GooglePlusSignInHelper(Activity activity) {
		this.activity = activity;
		// The helper passes itself as both the connection and the failure listener, so onConnected
		// and onConnectionFailed below receive this client's events.
		client = buildClient(activity, this, this);
	}

	public static GoogleApiClient buildClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		return new GoogleApiClient.Builder(context). addApi(Plus.API).
				addScope(Plus.SCOPE_PLUS_LOGIN).
				addConnectionCallbacks(connectionCallbacks).
				addOnConnectionFailedListener(connectionFailedListener).build();
	}

	public void onConnectionFailed(ConnectionResult connectionResult) {
		try {
			// The resolution activity returns through onActivityResult with code 50051. That
			// reconnects on RESULT_OK or cancels sign-in on RESULT_CANCELED.
			connectionResult.startResolutionForResult(activity, 50051);
		} catch (IntentSender.SendIntentException e) {
			// When the resolution cannot start, only an event is logged; the sign-in callback gets
			// neither success nor cancellation.
			String errorMessage = (e.getMessage() != null ? e.getMessage() : e.getClass().getName());
			EventLogger.getInstance().logEvent("Google Plus - Signin Error", new String[]{
					"errorMessage", errorMessage,
					"errorCode", Integer.toString(connectionResult.getErrorCode())});
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		DebugLog.logVerbose(logTag, "GPSH.onConnected()");
		deliverPersonData();
	}

	@Override
	public void onConnectionSuspended(int i) {
		DebugLog.logBelranixError(logTag, "GPSH.onConnectionSuspended()");
	}

	/**
	 * Build the data structure from the currently connected user, and deliver it to callback.
	 */
	private void deliverPersonData() {
		GooglePlusData data = new GooglePlusData();

		// Needs a connected client; both callers reach here only from onConnected or after an
		// isConnected check.
		data.accountName = Plus.AccountApi.getAccountName(client);

		// When no person is returned, only accountName is filled; gender and flags stay -1
		// and the strings stay null.
		Person p = Plus.PeopleApi.getCurrentPerson(client);
		if (p != null) {
			data.givenName = p.getName().getGivenName();
			data.birthday = p.getBirthday();

			// Users without a gender are marked with -1.
			data.gender = p.hasGender() ? p.getGender() : -1;

			// Users without a profile image, or with a default one, keep a null image.
			if (p.hasImage()) {
				String imageUrl = p.getImage().getUrl();
				if (imageUrl != null && !isDefaultPhotoUrl(imageUrl)) {
					data.imageUrl = imageUrl;
				}
			}
		}
		DebugLog.logBelranixError(logTag, "GPSH.doOnConnected() data:{" +
				data.givenName + "," + data.accountName + "," + data.birthday + "," + data.gender + "," + data.imageUrl + "}");

		// The callback is not cleared on success, so each later onConnected delivers fresh data to
		// it again.
		if ( callback != null ) {
			callback.onSignInSuccess(data);
		}
	}

	/*
	 * Checks whether the URL points to one of the default Google+ photos.
	 */
	private static boolean isDefaultPhotoUrl(String url) {
		boolean result = false;
		// Keeps looping after a match, which gives the same result as stopping at the first one.
		for (String uri : DEFAULT_PHOTO_URLS) {
			if (url.contains(uri)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Requests an auth token for the given account asynchronously; the result goes to the listener.
	 */
	public void requestToken(String accountName, TokenListener callback) {
		// Runs on the platform AsyncTask, not the one in this package.
		tokenListener = callback;
		tokenAccountName = accountName;
		new TokenFetchTask().execute(accountName);
	}

	public void signIn(SignInCallback callback) {
		this.callback = callback;
		startSignIn();
	}

	protected void startSignIn() {
		// Without Play Services, dialog 50052 is shown instead. Dismissing it cancels sign-in. A
		// return from the store comes back with code 50052 and calls this method again to recheck.
		if (!AppUtils.isPlayServicesAvailable()) {
			activity.showDialog(50052);
			return;
		}
		// An already connected client skips connect and delivers the data directly.
		if ( client.isConnected() ) {
			deliverPersonData();
		} else {
			client.connect();
		}
	}

	/**
	 * Clears the default Google account if the client is connected.
	 */
	public void signOut() {
		if ( client.isConnected() ) {
			Plus.AccountApi.clearDefaultAccount(client);
		}
	}

	/**
	 * Starts the recovery intent of a UserRecoverableAuthException on the UI thread; the result comes back with
	 * request code 50053.
	 */
	public void handleRecoverableAuthException(final Exception e) {
		// Posted to the UI thread because the caller is the token task's background thread; other
		// exception types are ignored.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (e instanceof UserRecoverableAuthException) {
					Intent i = ((UserRecoverableAuthException)e).getIntent();
					activity.startActivityForResult(i, 50053);
				}
			}
		});
	}

	/**
	 * Returns true when the request code belongs to this helper, so the activity can skip its own
	 * handling. For 50051, result codes other than OK and CANCELED change nothing.
	 */
	public boolean onActivityResult(int requestCode, int resultCode) {
		if (requestCode == 50051) {
			if (resultCode == Activity.RESULT_OK ) {
				if (!client.isConnected() && !client.isConnecting() ) {
					client.connect();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				client.disconnect();
				cancelSignIn();
			}
			return true;
		} else if (requestCode == 50053) {
			if (resultCode == Activity.RESULT_OK) {
				// Retries with the saved account name; a recovery that does not return RESULT_OK
				// sends nothing to the token listener.
				new TokenFetchTask().execute(tokenAccountName);
			}
			return true;
		} else if (requestCode == 50052) {
			// Any return from the store, whatever its result code, re-runs the Play Services
			// check.
			startSignIn();
			return true;
		}
		return false;
	}

	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 50052) {
			// Availability is rechecked when the dialog is built. Null is returned for other ids
			// or when services have become available meanwhile.
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppController.getCtx());
			if (result != ConnectionResult.SUCCESS) {
				// A recoverable error gets an update dialog that opens the Play Services store
				// page. Any other error gets a plain notice. Both cancel sign-in when dismissed.
				if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
					dialog = new AlertDialog.Builder(activity)
							.setTitle(R.string.update_google_play_services)
							.setMessage(R.string.update_google_play_services_unable_to_signin)
							.setCancelable(true)
							.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										activity.startActivityForResult(
												new Intent(Intent.ACTION_VIEW, Uri.parse(
														"market://details?id=com.google.android.gms")), 50052);
									} catch (ActivityNotFoundException anfe) {//play store not available
										// When no app handles the market scheme, the web store
										// page opens instead, with the same request code.
										activity.startActivityForResult(
												new Intent(Intent.ACTION_VIEW, Uri.parse(
														"http://play.google.com/store/apps/details?id=com.google.android.gms")), 50052);
									}
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									cancelSignIn();
								}
							}).create();
				} else {
					dialog = new AlertDialog.Builder(activity)
							.setMessage(R.string.signin_with_google_not_available)
							.setCancelable(true)
							.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									cancelSignIn();
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									cancelSignIn();
								}
							}).create();
				}
			}
		}
		return dialog;
	}

	/**
	 * Clearing the callback makes onSignInCancelled fire at most once per signIn call. No later
	 * success is delivered until signIn is called again.
	 */
	public void cancelSignIn() {
		if(callback != null) {
			callback.onSignInCancelled();
			callback = null;
		}
	}

	public GoogleApiClient getClient() {
		return client;
	}

	/**
	 * Fetches an OAuth token in the background, retrying on I/O errors, and hands it to the token listener.
	 */
	public class TokenFetchTask extends android.os.AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String ...accountName) {
			return fetchAccessToken(accountName);
		}

		@Override
		protected void onPostExecute(String token) {
			// onPostExecute runs on the main thread, so the listener is called there, even for a
			// null token.
			onTokenReceived(token);
		}

		protected String fetchAccessToken(String... accountName) {
			String token = null;
			if (accountName.length > 0 && accountName[0] != null) {
				String account = accountName[0];
				String scope = "oauth2:https://www.googleapis.com/auth/plus.login";
				int tries = 0;
				// IOExceptions retry after sleeps of 1, 2, 3 and 4 seconds, following the first
				// four failures. The fifth failure ends the loop, so there are at most five
				// attempts and about ten seconds of waiting. Otherwise null comes back for a
				// missing account or any auth error.
				while (token == null) {
					try {
						token = GoogleAuthUtil.getToken(activity.getApplicationContext(), account, scope);
					} catch (UserRecoverableAuthException e) {
						// Starts the recovery intent and ends the loop. A new fetch starts only
						// when the activity returns RESULT_OK with code 50053.
						handleRecoverableAuthException(e);
						e.printStackTrace();
						break;
					} catch (IOException e) {
						e.printStackTrace();
						tries++;
						if(tries < 5) {
							try {
								Thread.sleep((long)tries*1000);
							} catch (InterruptedException ignored) {}
						} else {
							break;
						}
						continue;
					} catch (GoogleAuthException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			return token;
		}

		protected void onTokenReceived(String token) {
			// The token is stored even when null, replacing any earlier value.
			GooglePlusSignInHelper.this.token = token;
			if (tokenListener != null) {
				tokenListener.onTokenReceived(GooglePlusSignInHelper.this.token);
			}
		}
	}
}
