/*
 * Opens an external offer wall in a WebView, identifying the current user and device through query
 * parameters on the wall's URL. onCreate shows a loading dialog, builds the URL, configures the
 * WebView and loads it. The page client dismisses the dialog when a page finishes and hands URLs
 * with a special prefix to another app. navigateBack steps back through the WebView history before
 * tearing the view down and leaving.
 */
package com.belranix.android.activities.offerwalls;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.FeatureActivity;
import unnamed.DeviceIds2;
import unnamed.DebugLog;

public class TrialPayOffersWall extends FeatureActivity {

	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.trialpay_offers);

		final ProgressDialog progressDialog = ProgressDialog.show(TrialPayOffersWall.this, null, getString(R.string.loading), true);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		Uri.Builder offerWallUrlBuilder = Uri.parse("https://www.trialpay.com/dispatch/YOUR_TRIALPAY_DISPATCH_ID").buildUpon();
		offerWallUrlBuilder.appendQueryParameter("sid", Long.toString(UserService.getCurrentUser().getId()));
		offerWallUrlBuilder.appendQueryParameter("androidid", DeviceIds2.getAndroidId(this));

		if (telephonyManager != null) {
			// The device id goes out as imei on GSM phones and as meid on CDMA phones; a null id
			// or any other phone type adds neither parameter.
			String nullableImeiMeid=telephonyManager.getDeviceId();
			if (nullableImeiMeid != null) {
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
					offerWallUrlBuilder.appendQueryParameter("imei", nullableImeiMeid);
				} else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
					offerWallUrlBuilder.appendQueryParameter("meid", nullableImeiMeid);
				}
			}
		}

		// The MAC address is read only when the Wi-Fi state permission is granted, and is added
		// only if it is not null.
		if (wifiManager != null && checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
			String macAddress=wifiManager.getConnectionInfo().getMacAddress();
			if (macAddress != null) {
				offerWallUrlBuilder.appendQueryParameter("mac", macAddress);
			}
		}

		String trialPayOfferWallUrl = offerWallUrlBuilder.build().toString();
		DebugLog.logVerbose("skoutcommon", "TrialPay offer wall url: " + trialPayOfferWallUrl);

		webView = (WebView) findViewById(R.id.trialpay_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		// called reflectively; a missing method is ignored
		try {
			Method setLoadWithOverviewMode = webView.getSettings().getClass().getMethod("setLoadWithOverviewMode", Boolean.TYPE);
			setLoadWithOverviewMode.invoke(webView.getSettings(), true);
		} catch (NoSuchMethodException e) {

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean returnValue = true;
				// The first five characters are the prefix, so "tpbowhttp..." becomes "http..."
				// and is opened by an ACTION_VIEW intent in another app; every other URL is loaded
				// in this WebView.
				if (url.startsWith("tpbowhttp")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(5)));
					TrialPayOffersWall.this.startActivity(intent);
					returnValue = false;
				} else {
					view.loadUrl(url);
				}
				return returnValue;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs after every page finish, so the dialog shown in onCreate closes when
				// the first page finishes.
				progressDialog.dismiss();
			}
		});

		webView.loadUrl(trialPayOfferWallUrl);
	}



	@Override
	public boolean navigateBack() {
		boolean returnValue = false;
		// When the WebView has history, back moves one page within it and is consumed. Otherwise
		// the view is detached, destroyed and nulled before the base class handles back.
		if (webView.canGoBack()) {
			webView.goBack();
			returnValue = true;
		} else {
			if (webView != null) {
				webView.setWebViewClient(null);
				if (webView.getParent() instanceof ViewGroup) {
					((ViewGroup) webView.getParent()).removeView(webView);
					webView.destroy();
					webView = null;
				}
			}
			returnValue = super.navigateBack();
		}
		return returnValue;
	}

}
