/*
 * Stand-in replacement for the cwac-camera library (com.commonsware.cwac.camera, the calls of the
 * fork the app was built on): one picture being taken.
 */
package com.commonsware.cwac.camera;

/** One picture from CameraView.takePicture, and the forms in which the host wants it. */
public class PictureTransaction {

	final boolean needBitmap;
	final boolean needByteArray;

	PictureTransaction(boolean needBitmap, boolean needByteArray) {
		this.needBitmap = needBitmap;
		this.needByteArray = needByteArray;
	}
}
