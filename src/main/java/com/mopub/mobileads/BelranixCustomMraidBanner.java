package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.belranix.android.services.LocationService;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.DebugLog;

/**
 * Banner custom event that fetches an ad network's HTML off the main thread and shows it in a web
 * view. Subclasses build the request URL and judge the reply; a missing URL, a rejected reply or no
 * HTML is reported as no fill.
 */
public abstract class BelranixCustomMraidBanner extends CustomEventBanner {

	private CustomEventBannerListener listener;
	private Map<String, String> serverExtras;
	private WebView webView;
	private AdLoadTask loadTask;

	@Override
	protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		this.listener = customEventBannerListener;
		this.serverExtras = serverExtras;
		webView = new WebView(context);
		loadTask = new AdLoadTask();
		loadTask.execute();
	}

	protected Map<String, String> getServerExtras() {
		return serverExtras;
	}

	/** The request URL for this location, or null when no request can be made. */
	protected abstract String getRequestURI(Location location);

	protected abstract String getProviderLogName();

	protected abstract boolean areHeadersValid(HttpResponse response);

	/** The ad's HTML in the reply's body, or null when it holds no ad. */
	protected String getAdHtmlFromResponse(String entityAsString) {
		return entityAsString;
	}

	@Override
	protected void onInvalidate() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	class AdLoadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				String url = getRequestURI(LocationService.getLastLocation());
				if (url == null) {
					return null;
				}
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(new HttpGet(url));
					if (response.getStatusLine().getStatusCode() != 200 || !areHeadersValid(response)) {
						return null;
					}
					return getAdHtmlFromResponse(EntityUtils.toString(response.getEntity()));
				} finally {
					client.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				DebugLog.logDebug("skoutad", getProviderLogName() + " request failed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String html) {
			if (html == null || webView == null) {
				listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
			} else {
				webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				listener.onBannerLoaded(webView);
			}
		}
	}
}
