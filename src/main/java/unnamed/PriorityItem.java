package unnamed;

/**
 * Orders items by ascending priority. A null or non-PriorityItem argument compares as equal.
 */
public class PriorityItem implements Comparable{

	String name;
	int priority;
	
	@Override
	public int compareTo(Object arg0) {
		if (arg0 == null || !PriorityItem.class.isInstance(arg0)) {
			return 0;
		}
		
		if (this.priority > ((PriorityItem)arg0).priority) {
			return 1;
		} else if (this.priority < ((PriorityItem)arg0).priority) {
			return -1;
		} else {
			return 0;
		}
	}

}
