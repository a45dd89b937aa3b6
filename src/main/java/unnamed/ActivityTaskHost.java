package unnamed;

/**
 * The owner of a CancelableTask: an activity or a section that the task reports back to while it
 * is alive. Nothing is called through it; the tasks cast it to the owner they know.
 */
public interface ActivityTaskHost {
}
