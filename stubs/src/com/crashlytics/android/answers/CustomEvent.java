/*
 * Stand-in for the Answers analytics kit of Crashlytics (com.crashlytics.android.answers): an event
 * the app names. Nothing is sent, so its attributes are not kept.
 */
package com.crashlytics.android.answers;

/** A named analytics event. */
public class CustomEvent {

	public CustomEvent(String eventName) {
	}

	public void putCustomAttribute(String key, String value) {
	}

	public void putCustomAttribute(String key, Number value) {
	}
}
