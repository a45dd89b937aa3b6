package com.belranix.android.activities.passport;

/**
 * Where passport was opened or a destination picked; getSource() is the "source" value of the
 * analytics message.
 */
public enum PassportDataMesssageSource {
	MEET("meet"), OTHER("other"), POPULAR("popular"), SEARCH("search");

	private final String source;

	PassportDataMesssageSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
