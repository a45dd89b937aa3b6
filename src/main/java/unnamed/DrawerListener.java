package unnamed;

public interface DrawerListener {

	void onOpen();

	void onClose();
}
