/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): loads native ads for an ad unit. Each
 * request is answered "no fill" through the app's MoPubNativeNetworkListener, on the main thread.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Native ad loader; it never loads one. */
public class MoPubNative {

	/** Result of one request. Here only onNativeFail is ever called. */
	public interface MoPubNativeNetworkListener {

		void onNativeLoad(NativeAd nativeAd);

		void onNativeFail(NativeErrorCode errorCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MoPubNativeNetworkListener listener;

	public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
		this.listener = listener;
	}

	public void registerAdRenderer(MoPubAdRenderer renderer) {
	}

	/** Reports no fill, once per request. */
	public void makeRequest(RequestParameters requestParameters) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
			}
		});
	}
}
