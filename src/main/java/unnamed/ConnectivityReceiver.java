/*
 * Turns system connectivity-change broadcasts into connect and disconnect callbacks on a listener,
 * firing only when the network state differs from the last one seen. register and unregister
 * attach and detach this receiver on the stored context.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belranix.android.BaseConstants;

public class ConnectivityReceiver extends BroadcastReceiver{
	/**
	 * Null until the first broadcast arrives; that first broadcast only seeds it and fires no
	 * callback.
	 */
	private NetworkInfo.State lastState = null;
	private ConnectivityListener listener;
	private Context context;
	
	public ConnectivityReceiver(ConnectivityListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}
	
	public void register(){
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, intentFilter);
	}
	
	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
	 * swallowed so this may run before register or more than once.
	 */
	public void unregister() {
		try{
			context.unregisterReceiver(this);
		}catch(IllegalArgumentException e){}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (this.lastState == null) {
				lastState = networkInfo.getState();
			}else if (lastState != networkInfo.getState()){
				lastState = networkInfo.getState();
				if (BaseConstants.isTestMode()) Log.v("skoutofflinemode","connectivity changed!!: " + lastState.name());
				// States other than CONNECTED and DISCONNECTED still replace lastState but notify
				// nobody. For example, CONNECTED, then CONNECTING, then CONNECTED calls
				// onConnected again on the last step.
				if (lastState == NetworkInfo.State.CONNECTED){
					Log.v("skoutofflinemode","on connection!");
					listener.onConnected();
				}else if (lastState == NetworkInfo.State.DISCONNECTED){
					Log.v("skoutofflinemode","on no connection!");
					listener.onDisconnected();
				}
			}
		}
	}
	
	public static interface ConnectivityListener
	{
		public void onConnected();
		public void onDisconnected();
	}
}
