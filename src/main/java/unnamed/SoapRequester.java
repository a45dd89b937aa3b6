/*
 * Builds SOAP 1.1 requests and sends them over HTTP or HTTPS. A failed call is retried recursively
 * with a growing wait until the attempt budget runs out or two minutes pass since the caller's
 * start time. performCall returns the response body only for a successful non-fault reply, and
 * null otherwise. After the last attempt it broadcasts a connection-state intent chosen from
 * NetworkHelper flags. It also caches the session id, read once from shared preferences, and adds
 * formatted coordinates to requests.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.belranix.android.BaseConstants;
import com.belranix.android.connector.BelranixSoapRequests;
import com.belranix.android.utils.ConnectionErrorType;
import com.belranix.android.utils.Servers;
import com.belranix.android.utils.log.BelranixLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapRequester {
	
	/**
	 * Shared by every call. sessionLoaded marks the id as set or already read, so getSessionId
	 * reads preferences only once.
	 */
	protected static boolean sessionLoaded = false;
	protected static String sessionId;
    
    /**
     * Always uses plain HTTP. inTime is the start time that the two-minute cutoff measures from
     * across all retries.
     */
    protected static SoapObject call(SoapObject request, boolean infinitRetry, boolean debug, int initialWait, int retryTimesMax, String op, long inTime) {
    	return performCall(false, request, infinitRetry, debug, initialWait, retryTimesMax, op, inTime);
    }
    
	protected static SoapObject performCall(boolean secure, SoapObject request, boolean infinitRetry, boolean debug, int initialWait, int retryTimesMax, String op, long inTime) {

		SoapObject soapObject = null;
		
		if (BaseConstants.isTestMode())
			BelranixLog.log(BelranixLog.LogType.ServerCall, request.getName() + (NetworkHelper.isConnected() ? "" : " not online, dropping the call") );
			
		if (!NetworkHelper.isConnected()) {
			return soapObject;
		}
		// Drops the call once 120000 ms have passed since inTime, which stays fixed through
		// retries.
		if (System.currentTimeMillis() - inTime > 120000L) {
			return soapObject;
		}
		 
		// Test mode against a non-production server forces plain HTTP.
		if (BaseConstants.isTestMode() && BaseConstants.getServers() != Servers.PRODUCTION)
			secure = false;
			
		HttpTransportSE transport;
		if (secure) {
			URL url = null;
			try {
				url = new URL(BaseConstants.secureServicesUrl);
				// A malformed secure URL or an IOException here returns null before the retry
				// logic, so there is no retry.
				url.openConnection();
			} catch (MalformedURLException e) {
				return soapObject;
			} catch (IOException e) {
				return soapObject;
			}
			// Host, port and path come from the parsed URL. Both transports use a 120000 ms
			// timeout.
			transport = new HttpsTransportSE(url.getHost(), url.getPort(), url.getFile(), 120000);
		} else {
			transport = new HttpTransportSE(BaseConstants.soapServicesUrl, 120000);
		}
        transport.debug = debug;
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		// Serializes the envelope in the .NET style that ksoap2 supports.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// set when the call should be repeated while attempts remain
		boolean retry = false;
		boolean problemWhileConnected = false;
		
		try {
			transport.call(request.getName(), envelope);
			if (envelope.bodyIn instanceof SoapObject) {
				soapObject = (SoapObject)envelope.bodyIn;
				NetworkHelper.active = true;
				
				// With infinitRetry, a reply whose return.returnStatus.success is false counts as
				// a failure to retry. A reply lacking that nested path is accepted as is.
				if (infinitRetry && soapObject != null && soapObject.hasProperty("return")
						&& ((SoapObject)soapObject.getProperty("return")).hasProperty("returnStatus")
						&& ((SoapObject)((SoapObject)soapObject.getProperty("return")).getProperty("returnStatus")).hasProperty("success")) {
					retry = !NetworkHelper.getSoapBooleanProperty(
									(SoapObject)((SoapObject)soapObject.getProperty("return")).getProperty("returnStatus"), "success");
					DebugLog.logVerbose("skoutsoap", op + " return status: " + !retry );
				}
				if (infinitRetry && retry) {
					return null;
				}
			} else {
				// A body that is not a SoapObject is handled as a SoapFault: it is logged and null
				// is returned with no retry, since retry is still false.
				DebugLog.logBelranixError("skoutsoap", op + " fault: " + ((SoapFault)envelope.bodyIn).getMessage());
				return null;
			}
			
		} catch (UnknownHostException e) {
			// Host lookup and socket failures set problemWhileConnected, which makes the final
			// broadcast report a lost connection.
			retry = true;
			problemWhileConnected = true;
			NetworkHelper.active = true;
			DebugLog.logError("skouterror", e.getMessage(), e);
			return null;
			
		} catch (SocketException e) {
			retry = true;
			problemWhileConnected = true;
			NetworkHelper.active = true;
			DebugLog.logError("skouterror", e.getMessage(), e);
			return null;

		} catch (IOException e) {
			// Other I/O errors retry without flagging a lost connection.
			retry = true;
			NetworkHelper.active = true;
			DebugLog.logError("skouterror", e.getMessage(), e);
			return null;

		} catch (XmlPullParserException e) {
			retry = true;
			// A reply parse error is the only failure that sets active to false.
			NetworkHelper.active = false;
			DebugLog.logError("skouterror", e.getMessage(), e);
			return null;

		} catch (Exception e) {
			retry = true;
			NetworkHelper.active = true;
			DebugLog.logError("skouterror", e.getMessage(), e);
			return null;

		} finally {
			
			if (BaseConstants.isTestMode() && debug && op != null) {
				Log.v("skoutsoap", "request: " + op
							+ " counter: " + retryTimesMax);
			}

			// A return in finally replaces the null returned from try or catch, so while attempts
			// remain the caller gets the retry's result. A call that hands off to a retry skips
			// the broadcast, so only the last attempt broadcasts.
			if (retry && retryTimesMax > 0) {
				logDump(debug, transport, request);
				return retryCall(secure, request, infinitRetry, debug, initialWait, retryTimesMax, op, inTime);
			}
			broadcastConnectionState(transport.requestDump, problemWhileConnected);
			logDump(debug, transport, request);
		}
		
		return soapObject;
	}

    private static void broadcastConnectionState(String requestDump, boolean problemWhileConnected) {
    	
    	if (AppContext.getApplication() == null) {
    		return;
    	}
    	
    	// With a host or socket failure and not paused, allowed is cleared and CONNECTION_LOST is
    	// sent. Otherwise, if active is false and not paused, SERVER_DOWN is sent. Otherwise, if
    	// paused or not allowed, NO_ERROR is sent; in any other case nothing is sent.
    	if (problemWhileConnected && !NetworkHelper.paused) {
    		NetworkHelper.allowed = false;
    		Intent ni = new Intent("com.belranix.android.CONNECTION_FROM_SERVER_REQUEST_CHANGE");
        	ni.putExtra("ERROR_TYPE", ConnectionErrorType.CONNECTION_LOST);
        	
    		AppContext.getApplication().sendBroadcast(ni);
    		
    		
    	} else if (!lastCallFailed(requestDump) && !NetworkHelper.paused) {
    		Intent ni = new Intent("com.belranix.android.CONNECTION_FROM_SERVER_REQUEST_CHANGE");
        	ni.putExtra("ERROR_TYPE", ConnectionErrorType.SERVER_DOWN);
        	AppContext.getApplication().sendBroadcast(ni);
        	
    	} else if (NetworkHelper.paused || !NetworkHelper.allowed) {
    		Intent ni = new Intent("com.belranix.android.CONNECTION_FROM_SERVER_REQUEST_CHANGE");
        	ni.putExtra("ERROR_TYPE", ConnectionErrorType.NO_ERROR);
        	
        	AppContext.getApplication().sendBroadcast(ni);
    	}
    	
	}

    /**
     * Returns NetworkHelper.active as left by the latest performCall.
     */
    private static boolean lastCallFailed(String requestDump) {
		return NetworkHelper.active;
	}
	
	private static SoapObject retryCall(boolean secure, SoapObject request, boolean infinitRetry, boolean debug, int initialWait, int retryTimesMax, String op, long inTime) {

		if (debug)
			DebugLog.logVerbose("skoutsoap", "retrying the call... "+ retryTimesMax + " " + infinitRetry);
		
		// Gives up if the coming wait would pass the window. For example, a call started 118 s ago
		// with a 3000 ms wait gives 121000, which is more than 120000, so the result is null.
		if (System.currentTimeMillis() - inTime + initialWait > 120000L) {
			return null;
		}
		
		// Any sessionId property is replaced with the current static value, so a retry uses a
		// session id set after the request was built.
		if (request != null) {
			PropertyInfo pi = new PropertyInfo();
			for (int i=0; i<request.getPropertyCount(); i++) {
				request.getPropertyInfo(i, pi);
					
				if (pi != null && pi.getName() != null  
						&& pi.getName().equals("sessionId")) {
					request.setProperty(i, sessionId);
				}
			}
		}
		
		try {
			// An interrupt cuts the wait short, but the retry still runs.
			Thread.sleep(initialWait);
		} catch (InterruptedException e) {
			DebugLog.logError("skouterror", e.getMessage(), e);
		}
		
		NetworkHelper.active = true;
		// Each retry waits 1000 ms longer with one attempt fewer. With initialWait 2000 and
		// retryTimesMax 3, waits of 2000, 3000 and 4000 ms come before the fourth and last
		// attempt.
		return performCall(secure, request, infinitRetry, debug, initialWait+1000, retryTimesMax-1, op, inTime);
		
	}
	
    
    
	private static void logDump(boolean debug, HttpTransportSE transport, SoapObject request) {
    	 if (debug) {
			// Push-notification-settings requests are never dumped. A request dump of at least 350
			// characters also logs characters 230 to 349 as a short excerpt.
			if (!BelranixSoapRequests.SAVE_PUSH_NOTIFICATION_SETTINGS.getAction().equals(request.getName()) && 
	    			!BelranixSoapRequests.GET_PUSH_NOTIFICATION_SETTINGS.getAction().equals(request.getName())
	    			&& transport != null && transport.requestDump != null) {
	    		if (transport.requestDump.length() >= 350) {
	    			DebugLog.logVerbose("skoutsoap", "request: " + transport.requestDump.substring(230,350));
	    		}
	    		DebugLog.logVerbose("skoutsoap", "REQUEST DUMP:" + transport.requestDump);
	    		DebugLog.logVerbose("skoutsoap", "RESPONSE DUMP:");
	    	}
    		String responseDump = transport.responseDump; 
	    	// The response is logged only in test mode, with the same request exclusions.
	    	if (BaseConstants.isTestMode() && !BelranixSoapRequests.SAVE_PUSH_NOTIFICATION_SETTINGS.getAction().equals(request.getName()) && 
	    			!BelranixSoapRequests.GET_PUSH_NOTIFICATION_SETTINGS.getAction().equals(request.getName())) {
	    		DebugLog.logVerbose("skoutsoap", "" + responseDump);
	    	}
	    }
	}
	
	/**
	 * Every request carries the API key and application code. The session id is added only when
	 * asked, and it comes from the argument rather than the cached field.
	 */
	protected static SoapObject buildRequest(BelranixSoapRequests action, boolean addSessionId, String sessionId) {
		
		DebugLog.logVerbose("skoutsoapshort", "calling: " + action.getAction());
		
		SoapObject request = new SoapObject("http://server.example", action.getAction()); 
		
		request.addProperty("apiKey", "YOUR_API_KEY"); 
		request.addProperty("applicationCode", BaseConstants.userAgent);
		
		if (addSessionId) {
			request.addProperty("sessionId", sessionId);
		}
		return request;
    }
	
	public static void setSessionId(String newSessionId) {
		// Null is stored as an empty string. Marking the id loaded stops getSessionId from
		// overwriting it with the stored preference.
		if(newSessionId == null) {
			newSessionId = "";
		}
		DebugLog.logVerbose("skouttemp", "set session_id");
		DebugLog.logVerbose("skoutsession", "set session");
		sessionId = newSessionId;
		sessionLoaded = true;
	}
	
	public static String getSessionId(Context context) {
		// Without a prior setSessionId, reads LOGIN_PREFS with an empty-string default. Later
		// calls return the cached value.
		if (!sessionLoaded) {
			SharedPreferences prefs = context.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
			sessionId = prefs.getString("sessionId", "");
			sessionLoaded = true;
		}
		return sessionId;
	}
	
	protected static void addLocation(Location loc, SoapObject request, boolean fallsBackTo00IfNoLocationAvailable) {
		if (loc != null) {
			addCoordinates(loc.getLatitude(), loc.getLongitude(), request);
		} else if (fallsBackTo00IfNoLocationAvailable) {
			addCoordinates(0, 0, request);
		}
	}
	
	protected static void addCoordinates(double latitude, double longitude, SoapObject request) {
		// Uses the US locale with exactly three decimals, e.g. 52.52 becomes 52.520, so the
		// decimal mark is a dot whatever the device locale.
		NumberFormat format = NumberFormat.getInstance(Locale.US);		
		format.setMaximumFractionDigits(3);
		format.setMinimumFractionDigits(3);

		DebugLog.logVerbose("belranix", "location: " + format.format(latitude) + " "	+ format.format(longitude));
		DebugLog.logDebug("skoutlocation", "Setting LOC to "+latitude + " , "+ longitude );
		request.addProperty("latitude", format.format(latitude).replace(",", "."));
		request.addProperty("longitude", format.format(longitude).replace(',', '.'));		
		
	}
}
