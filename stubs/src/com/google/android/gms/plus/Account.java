/* Stand-in for Google+ (Play services): the signed-in account, which system property stub.google.account names. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Account {

	public String getAccountName(GoogleApiClient client) {
		return System.getProperty("stub.google.account");
	}

	/** The account comes from the setting, so there is no default account to clear. */
	public void clearDefaultAccount(GoogleApiClient client) {
	}

	public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
		client.disconnect();
		return new PendingResult<Status>(Status.RESULT_SUCCESS);
	}
}
