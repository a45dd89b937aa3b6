package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.widget.Toast;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class NetworkHelper {

	public static boolean allowed = true;
	public static volatile boolean active = true;
	public static volatile boolean paused = false;
	
	/**
	 * Starts true, so isConnected reports online until refreshNetworkState has run.
	 */
	static boolean connected = true;
	private static boolean checked=false;
	private static boolean usingWifi = false;
	private static boolean wifiReachable = false;

	/**
	 * Properly close a http connection if it's still opened
	 */
	public static void disconnectConnection( HttpURLConnection conn ) {
		if ( conn != null ) {
			conn.disconnect();
		}
	}

	/**
	 * Closes a closeable item.  Will squelch exceptions.
	 */
	public static void closeQuietly(Closeable c) {
		// Only IOException, NullPointerException and IncompatibleClassChangeError are swallowed.
		// Other throwables from close still propagate.
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException ioe) {
			// ignore
		} catch (NullPointerException npe){
			// ignore
		} catch (IncompatibleClassChangeError e) {
			// ignore
		}

	}

	/**
	 * get SoapObject from another soap object with property name, safely
	 */
	public static SoapObject getSoapObjectProperty(SoapObject soapObject, String objectName) {
		SoapObject result = null;
		if (soapObject==null)
		{
			result=null;
		}
		else
		{
			// A missing property, or one that is not a nested SoapObject such as a primitive,
			// gives null.
			Object object = soapObject.getPropertySafely(objectName, null);

			if (object==null)
			{
				result=null;
			}
			else if (object instanceof SoapObject)
			{
				result = (SoapObject) object;
			}
			else
			{
				result = null;
			}
		}
		return result;
	}
	

	/**
	 * get string property from soap object
	 * @return property string value, or null
	 */
	public static String getSoapStringProperty(SoapObject soapObject, String propertyName) {
		return getSoapStringProperty(soapObject, propertyName, null);
	}
	
	/**
	 * get string property from soap object with default value
	 * @return property string value
	 */
	public static String getSoapStringProperty(SoapObject soapObject, String propertyName, String defaultValue) {
		// Only SoapPrimitive values are read. A missing property or a nested SoapObject returns
		// defaultValue.
		String result = defaultValue;
		if (soapObject!=null)
		{
			Object object = soapObject.getPropertySafely(propertyName, null);

			if (object!=null && object instanceof SoapPrimitive)
			{
				result = ((SoapPrimitive) object).toString();	
				
			}
		}
		return result;
	}
	
	/**
	 * get double property from soap object
	 * @return property Double value
	 */

	public static double getSoapDoubleProperty(SoapObject soapObject, String propertyName, double defaultValue)
	{
		try{
			// A missing property passes null to Double.valueOf, which throws, so missing and
			// unparsable values both give defaultValue.
			return Double.valueOf(getSoapStringProperty(soapObject, propertyName));
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * get float property from soap object
	 * @return property Float value
	 */

	public static float getSoapFloatProperty(SoapObject soapObject, String propertyName, float defaultValue)
	{
		try{
			return Float.valueOf(getSoapStringProperty(soapObject, propertyName));
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * get integer property from soap object
	 * @return property int value
	 */


	public static int getSoapIntProperty(SoapObject soapObject, String propertyName, int propertyDefault)
	{
		try{
			// Text outside the int range or with a decimal point, such as "3.0", fails to parse
			// and gives the default.
			return Integer.valueOf(getSoapStringProperty(soapObject, propertyName));
		} catch (Exception e) {
			return propertyDefault;
		}
	}
	
	/**
	 * get long property from soap object
	 * @return property long value
	 */

	public static long getSoapLongProperty(SoapObject soapObject, String propertyName, long propertyDefault)
	{
		try{
			return Long.valueOf(getSoapStringProperty(soapObject, propertyName));
		} catch (Exception e) {
			return propertyDefault;
		}
	}
	
	/**
	 * get boolean property from soap object, false if missing
	 */
	public static boolean getSoapBooleanProperty(SoapObject soapObject, String propertyName) {
		
		boolean result = false;
		
		try{
			// Any text other than "true" in any case, including a missing property, gives false.
			result = Boolean.valueOf(getSoapStringProperty(soapObject, propertyName));
		} catch (Exception e) { 
			
		}
		return result;
	}
	
	/**
	 * get boolean property from soap object, use default
	 */
	public static boolean getSoapBooleanProperty(SoapObject soapObject, String propertyName, boolean propertyDefault) {
		
		try{
			String value = getSoapStringProperty(soapObject, propertyName);
			if (value == null) {
				return propertyDefault;
			}
			return Boolean.valueOf(value);
		} catch (Exception e) {
			return propertyDefault;
		}
	}


	public static boolean isConnected() {
		return connected;
	}

	/**
	 * Displays an offline toast
	 */
	private static void showOfflineToast(Context ctx){
		SpannableString prompt = new SpannableString(ctx.getString(R2.Strings.cant_do_that_offline));
        Toast.makeText(ctx, ctx.getString(R2.Strings.cant_do_that_offline), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * return true only if we are connected to the network
	 * Also pops up an offline toast if we're not connected 
	 */
	public static boolean isOnlineOrNotify(Context ctx) {
		
		// Reads the cached flag, not live state. It reflects only the last refreshNetworkState
		// call.
		if (NetworkHelper.isConnected()) {
			return true;
		} else {
			showOfflineToast(ctx);
			return false;
		}
	}
	
	public static void setUsingWifi(boolean b){
		usingWifi=b;
	}
	
	public static boolean isUsingWifi(){
		return usingWifi;
	}
	
	public static boolean isWifiReachable() {
		return wifiReachable;
	}

	public static void initNetworkState(Context appCtx) {
		// Refreshes at most once. Later network changes need a direct refreshNetworkState call.
		if (!checked){
			refreshNetworkState(appCtx);
			checked=true;
		}
	}
	
	public static void refreshNetworkState(Context appCtx) {
		ConnectivityManager man = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo active = man.getActiveNetworkInfo();

		// Online requires an active network that is both available and connected or connecting. No
		// active network means offline.
		connected = (active!=null && active.isConnectedOrConnecting() && active.isAvailable());

		// usingWifi resets on every refresh, but wifiReachable changes only while connected, so it
		// keeps its old value when offline.
		usingWifi = false;
		if (connected){
			NetworkInfo wifiNet = man.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNet!=null && wifiNet.isAvailable() && wifiNet.isConnectedOrConnecting()){
				usingWifi=true;
				wifiReachable = true;
			} else {
				wifiReachable = false;
			}
		}
	}

}
