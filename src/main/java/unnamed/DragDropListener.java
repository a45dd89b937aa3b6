package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.belranix.android.widgets.draganddrop.DropTarget;

/**
 * Callbacks for one drag gesture. Start comes first, then enter, move and leave for each
 * DropTarget. Drop is called only on a valid target, and a drag that ends elsewhere goes to
 * onDragEndWithoutDrop.
 */
public interface DragDropListener {

 /*
 * This method will be invoked when the dragging
 * process is started.
 */
    public void onDragStart(MotionEvent event, View dragView);

 /*
 * This method will be invoked when an item is dragged
 * over a DropTarget
 */

    public void onDragEnter(MotionEvent event, View dragView, DropTarget target);

 /*
 * This method will be invoked when an item is being dragged
 * over a DropTarget
 */
    public void onDragMove(MotionEvent event, View dragView, DropTarget target);

 /*
 * This method will be invoked when an item is dragged
 * out of a DropTarget.
 */

    public void onDragLeave(MotionEvent event, View dragView, DropTarget target);

 
 /*
 * This method will be invoked when the dragging
 * process is completed on a valid DropTarget.
 * Refer DropTarget class
 */
    public void onDrop(MotionEvent event, View dragView, DropTarget target);
    
 /*
 * This method will be invoked when the dragging
 * process ends without a drop on a DropTarget. It
 * returns whether it has dealt with the dragged view;
 * otherwise the view goes back to its original parent.
 */
    public boolean onDragEndWithoutDrop(MotionEvent event, View dragView);
    
}
