package unnamed;

/**
 * An item of an id-paged list: the next page is asked for after the last item's string id.
 */
public interface StringIdentifiable {
	String getStringID();
}
