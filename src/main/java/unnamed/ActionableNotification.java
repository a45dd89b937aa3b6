/*
 * Marks notifications that report whether the user may dismiss them.
 */
package unnamed;

public interface ActionableNotification extends AppNotification {

	public abstract boolean isDismissable();

}
