package unnamed;

/**
 * A list of contacts to invite, as reported to a SelectionListener.
 */
public interface Contact {

	boolean isAllSelected();

	/**
	 * Both lists hold only people who can be invited (a phone number or e-mail, a Google+ id).
	 */
	default boolean isInvitable() {
		return true;
	}
}
