/*
 * Stand-in for Google+ people (Play services): the current person is the account of the settings
 * (system properties stub.google.account, .name, .gender male/female, .birthday yyyy-MM-dd); it
 * sees no other people.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

public class People {

	/** Null unless the client is connected to the account. */
	public Person getCurrentPerson(GoogleApiClient client) {
		String account = System.getProperty("stub.google.account");
		if (!client.isConnected() || account == null) {
			return null;
		}
		String name = System.getProperty("stub.google.name");
		String gender = System.getProperty("stub.google.gender");
		return new Person(account, name, name, System.getProperty("stub.google.birthday"),
				"male".equals(gender) ? 0 : "female".equals(gender) ? 1 : -1);
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, int orderBy, String pageToken) {
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(
				client.isConnected() ? Status.RESULT_SUCCESS : new Status(ConnectionResult.SIGN_IN_REQUIRED)));
	}

	public static class LoadPeopleResult implements Result {

		private final Status status;

		LoadPeopleResult(Status status) {
			this.status = status;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public PersonBuffer getPersonBuffer() {
			return new PersonBuffer(new ArrayList<Person>());
		}

		public String getNextPageToken() {
			return null;
		}
	}
}
