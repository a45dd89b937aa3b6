package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Functions related to the device's display size, orientation and local IP address.
 */
public class DeviceDisplayInfo {

	
	/***** 
	 * Returns orientation of the device at the time
	 * of the function being run.
	 * 
	 * @return The orientation from the current resource configuration.
	 */
	public static int getOrientation() {
	    return AppContext.getContext().getResources().getConfiguration().orientation;
	}
	
	public static boolean isLandscape() {
		// Reads the orientation from the current configuration on every call; nothing is cached.
		return (Configuration.ORIENTATION_LANDSCAPE == DeviceDisplayInfo.getOrientation());
	}
	
	/*******
	 * Gets the IPv4 address of the connected network.  Note that this will only work when the
	 * user has a wire or wireless connection currently established.  Otherwise,
	 * it will return an empty string.
	 * 
	 * @return The IP address of the device as a string.
	 */
	public static String getLocalIpAddress(){
		// Returns the first non-loopback IPv4 address in interface enumeration order. IPv6
		// addresses are skipped, so a device with only IPv6 gets "". A SocketException is logged
		// and also gives "".
		String result;
		
	    try {
	    	Enumeration<NetworkInterface> networkInf = NetworkInterface.getNetworkInterfaces();
	        for (; networkInf.hasMoreElements();) {
	        	NetworkInterface intf = networkInf.nextElement();
	            Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
	            for (; enumIpAddr.hasMoreElements();) {
	            	InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
	                	result = inetAddress.getHostAddress();
	                	DebugLog.logDebug("skoutdevice", "***** IP=" + result);
	                	return result;
	                }
	            }
	        }
	    } catch (SocketException ex) {
	    	DebugLog.logDebug("skoutdevice", ex.toString());
	    }
	    
	    result = "";
	    
	    return result;
	}	
	
	
    /**
     * Pixel size of the default display from the deprecated getter, hence the suppression;
     * getScreenHeight works the same way.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(){
		WindowManager wm = (WindowManager) AppController.getCtx().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
    }
	
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(){
		WindowManager wm = (WindowManager) AppController.getCtx().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
    }	
	
}
