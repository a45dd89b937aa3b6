/*
 * Interstitial adapter for a network reached over plain HTTP. loadInterstitial stores its inputs
 * and starts a background fetch. The fetch builds a full-screen request URL with the last known
 * location, downloads the ad and wraps it in HTML. Back on the UI thread, a null result reports
 * NETWORK_NO_FILL; otherwise the HTML is kept and pre-rendered. showInterstitial relies on that
 * stored HTML and registers a receiver tied to broadcastIdentifier, which onInvalidate later
 * unregisters.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belranix.android.services.LocationService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.DebugLog;

public class InneractiveInterstitial extends CustomEventInterstitial {

	private Context context;
	private String htmlData;
	private CustomEventInterstitialListener eventListener;
	private EventForwardingBroadcastReceiver broadcastReceiver;
	/**
	 * Load time in milliseconds. The same value is given to the receiver and to
	 * MraidActivity.start, so events from that activity reach this adapter's listener.
	 */
	private long broadcastIdentifier;
	private Map<String, String> serverExtras;

	@Override
	protected void loadInterstitial(Context context,
			CustomEventInterstitialListener mEventListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		
		this.context = context;
		this.eventListener = mEventListener;
		this.serverExtras = serverExtras;
		broadcastIdentifier = System.currentTimeMillis();

		// The network request runs off the UI thread. Results are delivered in onPostExecute.
		new GetAdAsyncTask().execute();
	}

	@Override
	protected void showInterstitial() {			

		broadcastReceiver = new EventForwardingBroadcastReceiver(eventListener,
				broadcastIdentifier);
		broadcastReceiver.register(broadcastReceiver, context);

		MraidActivity.start(context, null, htmlData, broadcastIdentifier);
	}

	@Override
	protected void onInvalidate() {
		if (broadcastReceiver != null) {
			broadcastReceiver.unregister(broadcastReceiver);
		}
	}

	class GetAdAsyncTask extends AsyncTask<Void, Void, String> {

		private GetAdAsyncTask() {
		}

		@Override
		protected String doInBackground(Void... v) {
			Location loc = LocationService.getLastLocation();
			return requestAd(loc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// requestAd returns null for an empty URL, a non-200 status or any of the caught
			// exceptions, and all of these end in NETWORK_NO_FILL.
			if (result == null) {
				DebugLog.debug("appad",
						"response is null, we have no ad returned so aborting");
				eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
			} else {
				htmlData = result;
				MraidActivity.preRenderHtml(context, (eventListener), htmlData);
			}
		}

	}

	private String requestAd(Location loc) {
		String response = null;

		String targetUrl = getRequestURI(loc);
		if (TextUtils.isEmpty(targetUrl)) {
			return null;
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse hResponse;
		ByteArrayOutputStream out;
		StatusLine statusLine;

		try {
			hResponse = httpclient.execute(new HttpGet(targetUrl));

			statusLine = hResponse.getStatusLine();
			// Only a 200 response body is used. Other codes close the entity stream and throw, and
			// the catch below then leaves response null.
			if (statusLine.getStatusCode() == 200) {

				out = new ByteArrayOutputStream();
				hResponse.getEntity().writeTo(out);

				response = out.toString();

				// The raw body is wrapped into a full HTML page before being returned.
				response = getAdHtmlFromResponse(response);

			} else {
				if (hResponse.getEntity() != null) {
					hResponse.getEntity().getContent().close();
				}

				throw new IOException(statusLine.getStatusCode() + ": "
						+ statusLine.getReasonPhrase());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();

		} finally {
			// A new client is created for each request, so its connection manager is shut down
			// here on both success and failure.
			httpclient.getConnectionManager().shutdown();
		}

		return response;
	}

	private String getAdHtmlFromResponse(String response) {
		return InneractiveCommon.wrapHtml(response);
	}

	private String getRequestURI(Location loc) {
		// Always asks for a full-screen ad, since this adapter serves interstitials.
		Uri requestUri = InneractiveCommon.generateUri(true, loc, serverExtras);
		return requestUri.toString();
	}
}
