/*
 * Upload kinds; PictureUploadAtom parcels them by ordinal, so order matters.
 */
package com.belranix.android.connector.pictureupload;

public enum UploadType {

	CHAT,
	PROFILE,
	PROFILE_AND_PRIMARY,
	BACKSTAGE,
	BUZZ;
	
}
