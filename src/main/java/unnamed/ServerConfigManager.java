/*
 * Process-wide holder of the current server configuration, created lazily on the first
 * getInstance. It starts from the copy cached in the serverConfig_sp preferences with both flags
 * false, so cached values serve until ServerConfigLoader fetches fresh ones. replaceConfig swaps
 * in a new configuration and sets mapLoaded; mergeConfig updates the existing one in place and
 * sets updated. saveToPreferences writes the result back to the same preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belranix.android.connector.serverconfiguration.ServerConfiguration;

import java.util.Map;

public class ServerConfigManager {

	private static ServerConfigManager instance;

	private ServerConfiguration config = new ServerConfiguration();
	private boolean mapLoaded;
	private boolean updated;

	public static ServerConfigManager getInstance() {
		if(instance  == null) {
			instance = new ServerConfigManager();
		}
		return instance;
	}

	private ServerConfigManager() {
		setMapLoaded(false);
		setUpdated(false);
		initFromPreferences(AppContext.getApplication().getSharedPreferences("serverConfig_sp", Context.MODE_PRIVATE));
	}

	private void initFromPreferences(SharedPreferences prefs) {
		config = new ServerConfiguration(prefs);
		setMapLoaded(false);
		setUpdated(false);
	}

	/**
	 * Writes the current config into prefs.
	 */
	private void writePreferences(SharedPreferences prefs) {
		if(config != null) {
			config.saveToPreferences(prefs);
		}
	}

	public ServerConfiguration getConfig() {
		return config;
	}

	public static ServerConfiguration getCurrentConfig() {
		return getInstance().getConfig();
	}

	public void replaceConfig(Map<String, String> values) {
		// A new object is built here, so values merged earlier are dropped while the updated flag
		// stays as it was.
		config = new ServerConfiguration(values);
		setMapLoaded(true);
	}

	public void mergeConfig(Map<String, String> values) {
		if(config != null) {
			config.updateValues(values);
			setUpdated(true);
		}
	}

	public void saveToPreferences() {
		writePreferences(AppContext.getApplication().getSharedPreferences("serverConfig_sp", Context.MODE_PRIVATE));
	}

	public boolean isMapLoaded() {
		return mapLoaded;
	}

	public void setMapLoaded(boolean mapLoaded) {
		this.mapLoaded = mapLoaded;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

}
