/*
 * Defines the main bottom-bar tabs, each pairing a view id with a position, and maps a ResumeView
 * value to the tab to open.
 */
package com.belranix.android.widgets.bottomnavbar;

import android.support.annotation.IdRes;

import com.belranix.android.utils.ResumeView;
import com.branovan.android.R;

public enum MainTabs {

	INTERESTED(R.id.tab_interested, 0),

	BUZZ(R.id.tab_buzz, 1),

	MEET_PEOPLE(R.id.tab_meet, 2),

	CHATS(R.id.tab_chat, 3),

	/**
	 * Shares position 0 with INTERESTED, so a position alone does not identify a tab.
	 */
	SHAKE_TO_CHAT(R.id.tab_shake_to_chat, 0),

	ME(R.id.tab_me, 4),

	LIVE(R.id.tab_live, 5);

	public static final MainTabs DEFAULT = MEET_PEOPLE;

	@IdRes
	private int id;

	private final int position;

	MainTabs(int id, int position) {
		this.id = id;
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public int getPosition() {
		return position;
	}

	public static MainTabs getFromResumeView(ResumeView resumeView) {
		MainTabs mainTabs;
		switch (resumeView) {
			case BUZZ:
				mainTabs = BUZZ;
				break;
			case CHATS:
				mainTabs = CHATS;
				break;
			case SHAKE_TO_CHAT:
				mainTabs = SHAKE_TO_CHAT;
				break;
			// Any other ResumeView value falls back to MEET_PEOPLE through DEFAULT.
			default:
				mainTabs = DEFAULT;
				break;
		}
		return mainTabs;
	}
}
