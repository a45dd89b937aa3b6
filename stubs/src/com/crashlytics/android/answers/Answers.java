/*
 * Stand-in for the Answers analytics kit of Crashlytics (com.crashlytics.android.answers): every
 * call succeeds and records nothing.
 */
package com.crashlytics.android.answers;

/** Event analytics; sends nothing. */
public class Answers {

	private static final Answers INSTANCE = new Answers();

	public static Answers getInstance() {
		return INSTANCE;
	}

	public void logCustom(CustomEvent event) {
	}
}
