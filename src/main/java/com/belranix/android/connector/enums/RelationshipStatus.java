/*
 * Relationship status enum that pairs ids 0 to 8 with string keys. The string lookup defaults to
 * DO_NOT_SHOW, but the id lookup returns null for unknown ids.
 */
package com.belranix.android.connector.enums;

public enum RelationshipStatus {
	/**
	 * DO_NOT_SHOW uses the key "ask_me", so toString and findByString work with that string, not
	 * with its constant name.
	 */
	DO_NOT_SHOW(0, "ask_me"), SINGLE(1, "single"), IN_A_RELATIONSHIP(2, "in_a_relationship"), MARRIED(3, "married"), ITS_COMPLICATED(4, "its_complicated"), IN_AN_OPEN_RELATIONSHIP(5, "in_an_open_relationship"), SEPARATED(6,
			"separated"), DIVORCED(7, "divorced"), IN_A_CIVIL_UNION(8, "in_a_civil_union");

	private int status;
	private String key;

	private RelationshipStatus(int val, String key) {
		status = val;
		this.key = key;
	}

	public int getRelationshipStatus() {
		return status;
	}

	public static RelationshipStatus findByString(String status) {
		RelationshipStatus[] values = RelationshipStatus.values();

		for (RelationshipStatus r : values) {
			if (r.key.equals(status)) {
				return r;
			}
		}
		return DO_NOT_SHOW;

	}

	/**
	 * Ids 0 to 8 map in declaration order; 9, for example, falls through and returns null.
	 */
	public static RelationshipStatus findById(int id) {
		RelationshipStatus result = null;
		switch (id) {
		case 0:
			result = DO_NOT_SHOW;
			break;
		case 1:
			result = SINGLE;
			break;
		case 2:
			result = IN_A_RELATIONSHIP;
			break;
		case 3:
			result = MARRIED;
			break;
		case 4:
			result = ITS_COMPLICATED;
			break;
		case 5:
			result = IN_AN_OPEN_RELATIONSHIP;
			break;
		case 6:
			result = SEPARATED;
			break;
		case 7:
			result = DIVORCED;
			break;
		case 8:
			result = IN_A_CIVIL_UNION;
			break;
		}
		return result;
	}

	@Override
	public String toString() {
		return key;
	}

	/**
	 * Returns the same value as getRelationshipStatus.
	 */
	public int getId() {
		return status;
	}
}
