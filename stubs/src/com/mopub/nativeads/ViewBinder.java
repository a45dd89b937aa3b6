/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): names the layout and the views a native ad
 * is drawn into. The stand-in renderers draw nothing, so the ids are not kept.
 */
package com.mopub.nativeads;

/** Layout and view ids for a native ad. */
public class ViewBinder {

	public static class Builder {

		public Builder(int layoutId) {
		}

		public Builder titleId(int titleId) {
			return this;
		}

		public Builder textId(int textId) {
			return this;
		}

		public Builder callToActionId(int callToActionId) {
			return this;
		}

		public Builder addExtra(String key, int resourceId) {
			return this;
		}

		public ViewBinder build() {
			return new ViewBinder();
		}
	}
}
