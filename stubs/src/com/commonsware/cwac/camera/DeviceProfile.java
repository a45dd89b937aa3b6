/*
 * Stand-in replacement for the cwac-camera library (com.commonsware.cwac.camera, the calls of the
 * fork the app was built on): the camera quirks known for a device model.
 */
package com.commonsware.cwac.camera;

/**
 * The fork kept per-model profiles as xml resources (ellara.dan.cwac_camera.R.xml); their contents
 * are not part of this tree, so every device has the default profile: no maximum picture size.
 */
public class DeviceProfile {

	/** The largest picture side this device handles, or 0 for no maximum. */
	public int getCustomCameraMaxSize() {
		return 0;
	}
}
