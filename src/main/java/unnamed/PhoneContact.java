package unnamed;

/**
 * A person from the phone's address book: the name and the phone number or e-mail address that
 * the invite goes to.
 */
public class PhoneContact {

	public String name;
	public String email;
	public String phoneNumber;

	/**
	 * The name, which the list filter matches against.
	 */
	@Override
	public String toString() {
		return name;
	}
}
