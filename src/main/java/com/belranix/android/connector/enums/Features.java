/*
 * Plain enum naming features, with no ids or keys attached.
 */
package com.belranix.android.connector.enums;

public enum Features {
	WCMO, WFM, LOOK_AT_ME, GIVE_GIFT, SAVE_PIC, BACKSTAGE
}
