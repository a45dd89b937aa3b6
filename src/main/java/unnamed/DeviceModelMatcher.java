package unnamed;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/********
 * Helper class for checking if a device manufacturer/device model has been specified as having a problem.
 * Devices are listed in a string and tested against the currently running device model.
 */
public class DeviceModelMatcher {
	/**
	 * Filled only in the constructor; an empty list makes isListed always return false.
	 */
	private final List<DeviceModelEntry> entries = new ArrayList<DeviceModelEntry>();

	/*****
	 * Parses the list of problematic devices contained in
	 * the deviceResourceString.  Note: deviceResourceString should use a comma for each device manufacturer/model combo
	 * and then use a pipe character for each new device entry.  Example:
	 * 
	 * <String name="...">Samsung,GT-N7000|Samsung,GT-I9300</String> 
	 * </p>
	 * 
	 * @param deviceResourceString String representing a string array of device manufacturer/model combos
	 * 			to check the current device against.
	 * 
	 */
	public DeviceModelMatcher(String deviceResourceString) {
		// Parse list of devices marked as having issues
		if (deviceResourceString != null) {
			// A null string gives no entries.
			String[] badMatches = deviceResourceString.split("\\|"); // Escape pipe character because it's special in regex
			for (String match : badMatches) {
				// Parts are not trimmed, so "Samsung, GT-N7000" stores " GT-N7000", which never
				// matches. Entries with fewer than two parts are skipped; parts after the second
				// are ignored.
				String[] matchParts = match.split("\\,");
				if (matchParts.length >= 2) {
					this.entries.add(new DeviceModelEntry(matchParts[0], matchParts[1]));
				}			
			}
		}
	}
	
	/********
	 * Checks if the currently running device manufacturer and hardware model is listed as having a problem.
	 * 
	 * @return If this device model has problems or not, based on string resource passed into this class's constructor.
	 */
	public boolean isCurrentDeviceListed() {
		return this.isListed(Build.MANUFACTURER, Build.MODEL);
	}
	
	/*****
	 * Checks if a test device manufacturer and model combo is listed as having some problem or
	 * issue with a feature.
	 * 
	 * <p>NOTE: Passing in null values for the manufacturer or model of the device to be checked will return false.</p>
	 * 
	 * @param testManufacturer The manufacturer of the device to check, compared to the list ignoring case.
	 * @param testModel	The device model to check, compared to the list ignoring case.
	 * @return True if the device appears on the list of defective devices, false otherwise. 
	 * 			Note that if a device is not on the list it still may be defective but this method cannot know that.
	 */
	public boolean isListed(String testManufacturer, String testModel) {
		boolean result = false;
		
		// Stops at the first entry matching both fields. A null manufacturer or model matches
		// nothing.
		for (DeviceModelEntry entry : this.entries) {
			if ((testManufacturer != null) && 
					(testManufacturer.equalsIgnoreCase(entry.manufacturer)) &&
					(testModel != null) &&
					(testModel.equalsIgnoreCase(entry.model))) {
				result = true;
			} else {
				result = false;
			}
			if (result) {
				break;
			}
		}
		
		return result;
	}
	
	
	/********
	 * Internal class to store one device's manufacturer and model for lookup purposes.
	 */
	class DeviceModelEntry {
		public DeviceModelEntry(String manufacturer, String model) {
			this.manufacturer = manufacturer;
			this.model = model;
		}
		private final String manufacturer;
		private final String model;
	};
	
	
}
