/*
 * Chooses a list-scrolling strategy once per class load: a static block probes ListView by
 * reflection for smoothScrollToPosition(int), and each instance forwards both ListScroller calls
 * to a smooth or a basic scroller accordingly.
 */
package unnamed;

import android.widget.ListView;

import java.lang.reflect.Method;

public class CompatListScroller implements ListScroller {

	private ListScroller delegate;
	private static boolean smoothScrollSupported = false;
	
	static {
		Method method = null;
		
		try {
			// When the method is absent the lookup throws, the exception is swallowed and the flag
			// stays false.
			method = ListView.class.getMethod("smoothScrollToPosition", Integer.TYPE);
		} catch (Exception e) {
		}
		
		smoothScrollSupported = method != null;
	}
	
	public CompatListScroller(){
		if( smoothScrollSupported ){
			delegate = new SmoothListScroller();
		} else {
			delegate = new BasicListScroller();
		}
	}

	@Override
	public void scrollToPosition(ListView list, int position) {
		delegate.scrollToPosition(list, position);
	}

	@Override
	public void scrollByOffset(ListView list, int yOffset, int duration) {
		delegate.scrollByOffset(list, yOffset, duration);
	}

}
