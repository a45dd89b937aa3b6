/*
 * Lets implementers receive a single onFinished notification with no arguments.
 */
package unnamed;

public interface Finishable {
    
    void onFinished();
}
