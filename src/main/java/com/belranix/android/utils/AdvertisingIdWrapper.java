/*
 * Holds an advertising identifier, its limit-ad-tracking flag and which kind of identifier it is,
 * all set by the caller through setters.
 */
package com.belranix.android.utils;

public class AdvertisingIdWrapper {

	public static enum ADVERTISING_ID_TYPE {
		ADVERTISING_ID, ANDROID_ID
	};

	private String advertisingId;
	private boolean limitAdTracking;
	private ADVERTISING_ID_TYPE idType;

	public String getAdvertisingId() {
		return advertisingId;
	}

	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}

	public boolean getLimitAdTracking() {
		return limitAdTracking;
	}

	public void setLimitAdTracking(boolean limitAdTracking) {
		this.limitAdTracking = limitAdTracking;
	}

	public void setIdType(ADVERTISING_ID_TYPE type) {
		this.idType = type;
	}

	/**
	 * False while idType is still null or set to ANDROID_ID.
	 */
	public boolean usesAdvertisingId() {
		return this.idType == ADVERTISING_ID_TYPE.ADVERTISING_ID;
	}
}
