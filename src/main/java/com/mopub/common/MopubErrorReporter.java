package com.mopub.common;

/**
 * The app's hook for errors met in its ad code: the reporter set at start gets them.
 */
public class MopubErrorReporter {

	public interface Reporter {
		void reportError(String message);
	}

	private static Reporter reporter;

	public static void setReporter(Reporter reporter) {
		MopubErrorReporter.reporter = reporter;
	}
}
