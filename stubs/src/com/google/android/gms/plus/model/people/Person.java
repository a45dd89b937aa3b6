/* Stand-in for Google+ (Play services): a person; the stand-in's people have no picture. */
package com.google.android.gms.plus.model.people;

public class Person {

	private final String id;
	private final String displayName;
	private final String givenName;
	private final String birthday;
	private final int gender;

	/** gender: 0 male, 1 female, -1 none. */
	public Person(String id, String displayName, String givenName, String birthday, int gender) {
		this.id = id;
		this.displayName = displayName;
		this.givenName = givenName;
		this.birthday = birthday;
		this.gender = gender;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Name getName() {
		return new Name();
	}

	public String getBirthday() {
		return birthday;
	}

	public boolean hasGender() {
		return gender >= 0;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * Always false in this stub, and the image URL is null; Play services reports whether the
	 * person has a picture.
	 */
	public boolean hasImage() {
		return false;
	}

	public Image getImage() {
		return new Image();
	}

	public class Name {

		public String getGivenName() {
			return givenName;
		}
	}

	public class Image {

		public String getUrl() {
			return null;
		}
	}
}
