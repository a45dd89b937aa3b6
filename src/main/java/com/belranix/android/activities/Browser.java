/*
 * Opens a URL from the launching intent as an in-app deep link, in an external app, or in an
 * embedded WebView. onCreate picks one: no URL finishes; unless skip_deep_link is set, a URL on
 * one of three listed domains that DeepLinkResolver turns into an intent starts it and finishes;
 * non-web schemes or the open_in_external flag go to openExternally; anything else loads in the
 * WebView. Links followed inside the WebView go through the same choice, and Back walks the
 * WebView history first.
 */
package com.belranix.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branovan.android.R;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;

import unnamed.FeatureActivity;
import unnamed.DeepLinkResolver;

public class Browser extends FeatureActivity {

	private WebView webView;
	private boolean openExternal = false;

	@Override
	public void readArguments(Bundle extras) {
		super.readArguments(extras);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.browser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true, so the WebView path is taken only when the caller passes false.
		openExternal = getIntent().getBooleanExtra("open_in_external", true);
		String url = null;
		if (getIntent().getData()!= null) {
			url = getIntent().getData().toString();
			// Any scheme other than http or https, such as mailto:, is always handed to an
			// external app.
			if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
				openExternal = true;
			}
		} 
		if (url == null){
			finish();
		} else if (!getIntent().getBooleanExtra("skip_deep_link", false) && handleDeepLink(this, url)) {
			finish();
		} else if (openExternal) {
			openExternally(url);
		} else {
			setTitleFromIntent();
			setupWebView();
			if(webView != null && url != null) {
				webView.loadUrl(url);
			} else {
				finish();
			}
		}
	}

	/**
	 * Returns true only when the host matches and DeepLinkResolver yields an intent, which is
	 * started here; the caller then finishes. A null host, another domain or a null intent returns
	 * false.
	 */
	public static boolean handleDeepLink(Activity activity, String url){
		String host = Uri.parse(url).getHost();
		if(host != null && (isHostOrSubdomain(host, "belranix.com") || isHostOrSubdomain(host, "boyahoy.com") || isHostOrSubdomain(host, "flurv.com"))){
			Intent onClickIntent = new DeepLinkResolver(activity, Uri.parse(url)).buildIntent();
			if(onClickIntent != null){
				activity.startActivity(onClickIntent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Case-insensitive exact or dot-suffix match. "m.belranix.com" matches "belranix.com", but
	 * "myskout.com" does not.
	 */
	private static boolean isHostOrSubdomain(String host, String domain) {
		// Locale.US keeps lowercasing independent of the device locale, where some languages map
		// letters differently.
		String h = host.toLowerCase(Locale.US);
		return h.equals(domain) || h.endsWith("." + domain);
	}

	private void setTitleFromIntent() {
		if(getIntent().getExtras() != null) {
			String title = getIntent().getStringExtra("title");
			if(title != null && !title.equals("")) {
				setTitle(title);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		try {
			// Called through reflection, so a missing method is skipped without output; other
			// reflection errors are only printed.
			webView.getSettings().getClass().getMethod("setLoadWithOverviewMode", new Class[] {boolean.class}).invoke(webView.getSettings(), true);
		} 
		catch (NoSuchMethodException e) {} 
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		webView.getSettings().setUseWideViewPort(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Once a non-web URL is seen, openExternal stays true for the rest of this
				// activity.
				if(!url.startsWith("http:") && !url.startsWith("https:")) {
					openExternal = true;
				}
				if (openExternal) {
					openExternally(url);
				} else if (handleDeepLink(Browser.this, url)){
					finish();
				} else {
					view.loadUrl(url);
				}

				// Returning true means the WebView never loads a URL on its own; each branch above
				// decides, including loadUrl for plain web links.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				setProgressBarIndeterminateVisibility(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setProgressBarIndeterminateVisibility(false);
			}
		});
	}

	private void openExternally(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		
		PackageManager packageManager = getPackageManager();
		if (packageManager != null) {
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// The intent starts only if some activity resolves it; the screen finishes either way,
			// so with no handler it just closes.
			if (activities != null && activities.size() > 0) {
				startActivity(intent);
			}
		}
		
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back steps through WebView history while possible; otherwise the default key handling
		// runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
			if(webView.canGoBack()) {
				webView.goBack();
				handled = true;
			}
		}
		if (handled == false) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
