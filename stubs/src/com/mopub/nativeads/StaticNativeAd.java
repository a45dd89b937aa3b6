/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): the base of a native ad whose parts are text
 * and image URLs. The app's own native adapters extend it. It keeps the parts that are read back
 * (image URLs, extras, click URL); the others are not kept, as no renderer draws them.
 */
package com.mopub.nativeads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** A native ad made of text and image URLs. */
public abstract class StaticNativeAd {

	private String iconImageUrl;
	private String mainImageUrl;
	private String clickDestinationUrl;
	private final Map<String, Object> extras = new HashMap<String, Object>();

	/** Sets the ad up on the view that shows it. */
	public abstract void prepare(View view);

	/** Undoes prepare. */
	public abstract void clear(View view);

	public abstract void destroy();

	public void recordImpression(View view) {
	}

	public void handleClick(View view) {
	}

	public final void setTitle(String title) {
	}

	public final void setText(String text) {
	}

	public final void setCallToAction(String callToAction) {
	}

	public final void setStarRating(Double starRating) {
	}

	public final void addImpressionTracker(String url) {
	}

	public final void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public final String getIconImageUrl() {
		return iconImageUrl;
	}

	public final void setMainImageUrl(String mainImageUrl) {
		this.mainImageUrl = mainImageUrl;
	}

	public final String getMainImageUrl() {
		return mainImageUrl;
	}

	public final void setClickDestinationUrl(String clickDestinationUrl) {
		this.clickDestinationUrl = clickDestinationUrl;
	}

	public final String getClickDestinationUrl() {
		return clickDestinationUrl;
	}

	public final void addExtra(String key, Object value) {
		extras.put(key, value);
	}

	public final Object getExtra(String key) {
		return extras.get(key);
	}

	/** Tells the NativeAd wrapping this one of a click; the stand-in wraps none. */
	protected final void notifyAdClicked() {
	}

	/** Tells the NativeAd wrapping this one of an impression; the stand-in wraps none. */
	protected final void notifyAdImpressed() {
	}
}
