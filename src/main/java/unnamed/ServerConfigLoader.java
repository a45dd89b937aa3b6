/*
 * Loads server configuration into the ServerConfigManager singleton in two steps and saves it to
 * preferences. The base config replaces the current one once per load cycle. User config is merged
 * on top only with a valid login session, after which, whatever the fetch returned, a
 * startAcceleration call is posted to the main thread. The mapLoaded and updated flags stop repeat
 * fetches until resetAndReload clears them.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.belranix.android.utils.AsyncTask;
import com.belranix.android.utils.login.LoginManager;

import java.util.Map;

public class ServerConfigLoader {
	private static ServerConfigLoader instance;

	public void loadConfig() {
		if(!ServerConfigManager.getInstance().isMapLoaded()) {
			Map<String, String> values = ConfigApi.getConfig();
			if(values!= null) {
				// Replacing builds a new configuration object, so it must precede the merge or the
				// merged user values would be lost.
				ServerConfigManager.getInstance().replaceConfig(values);
			}
		}

		if(!ServerConfigManager.getInstance().isUpdated() && LoginManager.isSessionValid()) {
			Map<String, String> values = ConfigApi.getUserConfig();
			if(values != null) {
				ServerConfigManager.getInstance().mergeConfig(values);
			}
			
			postInitOnMain();
		}

		ServerConfigManager.getInstance().saveToPreferences();
	}
	
	private void postInitOnMain(){
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			@Override
			public void run() {
				KwicrAccelerator.startAcceleration(AppController.getApp());
			}
		});
	}

	public void loadConfigAsync() {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
					DebugLog.logVerbose("app", "GETTING FROM SERVER");
					ServerConfigLoader.this.loadConfig();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
				}

			}.execute();
	}

	public void resetAndReload() {
		ServerConfigManager.getInstance().setMapLoaded(false);
		ServerConfigManager.getInstance().setUpdated(false);
		loadConfigAsync();
	}

	public static ServerConfigLoader getInstance() {
		if(instance == null) {
			instance = new ServerConfigLoader();
		}
		return instance;
	}

}
