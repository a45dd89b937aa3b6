/* Stand-in for Google Mobile Ads (Play services): an ad request; its targeting is not used. */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public class AdRequest {

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	private AdRequest() {
	}

	public static class Builder {

		/**
		 * These setters ignore their arguments, unlike the real builder, which keeps them as
		 * targeting.
		 */
		public Builder setGender(int gender) {
			return this;
		}

		public Builder setBirthday(Date birthday) {
			return this;
		}

		public Builder setLocation(Location location) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
