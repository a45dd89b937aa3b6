/*
 * Callback with one no-argument method, run when an action happens.
 */
package unnamed;

public interface ActionCallback {
    public void onAction();
}
