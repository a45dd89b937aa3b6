/* Stand-in for the Facebook SDK's AccessToken: the token of the signed-in account, set by the stand-in's LoginManager; it does not expire. */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

	private static AccessToken current;

	private final Set<String> permissions;

	public AccessToken(Collection<String> permissions) {
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	/** The stand-in's login grants every permission asked for. */
	public Set<String> getDeclinedPermissions() {
		return Collections.emptySet();
	}

	public boolean isExpired() {
		return false;
	}

	/** The signed-in account's token, stub.facebook.token (else the account name), as Session gives it. */
	public String getToken() {
		return System.getProperty("stub.facebook.token", System.getProperty("stub.facebook.account"));
	}
}
