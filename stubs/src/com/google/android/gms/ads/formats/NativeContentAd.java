/* Stand-in for Google Mobile Ads (Play services): a native content ad; the stand-in never loads one. */
package com.google.android.gms.ads.formats;

import android.net.Uri;

import java.util.List;

public abstract class NativeContentAd {

	public abstract CharSequence getHeadline();

	public abstract CharSequence getBody();

	public abstract CharSequence getCallToAction();

	public abstract CharSequence getAdvertiser();

	public abstract Image getLogo();

	public abstract List<Image> getImages();

	public interface OnContentAdLoadedListener {

		void onContentAdLoaded(NativeContentAd nativeContentAd);
	}

	public abstract static class Image {

		public abstract Uri getUri();
	}
}
