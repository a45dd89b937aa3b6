package unnamed;

public class DebugFlags {


	public static void setChatListChanged(boolean changed){DebugFlags.chatListChanged = changed;}

	public static boolean isChatListChanged(){return chatListChanged;}
	/**
	 * Shared by the whole process and off until setChatListChanged(true) is called. Set when a
	 * chat list adapter is created and when the messages cache unblocks or removes a user; nothing
	 * reads it.
	 */
	private static boolean chatListChanged = false;
}
