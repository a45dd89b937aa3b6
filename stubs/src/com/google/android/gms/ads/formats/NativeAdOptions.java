/* Stand-in for Google Mobile Ads (Play services): native ad options; not used. */
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

	private NativeAdOptions() {
	}

	public static class Builder {

		public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
			return this;
		}

		public NativeAdOptions build() {
			return new NativeAdOptions();
		}
	}
}
