package unnamed;

/**
 * Flags raised when the user's pictures or Belranix ID have changed.
 */
public class UploadState {

	public static boolean needsRefresh = false;

	public static boolean belranixIdChanged = false;
}
