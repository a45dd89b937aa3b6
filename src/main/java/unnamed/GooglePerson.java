package unnamed;

/**
 * A Google+ person who can be invited: the id, the display name and the photo URL.
 */
public class GooglePerson {

	private final String id;
	private final String name;
	private final String photoUrl;

	public GooglePerson(String id, String name, String photoUrl) {
		this.id = id;
		this.name = name;
		this.photoUrl = photoUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
}
