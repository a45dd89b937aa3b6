/*
 * Stand-in for the MoPub ads SDK (com.mopub.nativeads): names the layout and the views a video
 * native ad is drawn into. The stand-in renderer draws nothing, so the ids are not kept.
 */
package com.mopub.nativeads;

/** Layout and view ids for a video native ad. */
public class MediaViewBinder {

	public static class Builder {

		public Builder(int layoutId) {
		}

		public Builder mediaLayoutId(int mediaLayoutId) {
			return this;
		}

		public Builder iconImageId(int iconImageId) {
			return this;
		}

		public Builder titleId(int titleId) {
			return this;
		}

		public Builder textId(int textId) {
			return this;
		}

		public MediaViewBinder build() {
			return new MediaViewBinder();
		}
	}
}
