package unnamed;

public class DebugFlags {


	public static void setEnabled(boolean enabled){DebugFlags.enabled = enabled;}

	public static boolean isEnabled(){return enabled;}
	/**
	 * Shared by the whole process and off until setEnabled(true) is called.
	 */
	private static boolean enabled = false;
}
