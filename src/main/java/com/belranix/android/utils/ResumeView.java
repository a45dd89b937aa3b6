/*
 * Screens to resume into, with DEFAULT pointing at MEET_PEOPLE.
 */
package com.belranix.android.utils;

public enum ResumeView {
	MEET_PEOPLE, BUZZ, CHATS, SHAKE_TO_CHAT, MAIN_ACTIVITY;

	public final static ResumeView DEFAULT = MEET_PEOPLE; 
}
