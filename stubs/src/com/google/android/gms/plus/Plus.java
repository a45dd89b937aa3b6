/* Stand-in for Google+ (Play services): the Plus API, its sign-in scope, account and people APIs. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Plus {

	/** Connecting needs the account that system property stub.google.account names. */
	public static final Api API = new Api("stub.google.account");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope();
	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();
}
