/*
 * Keeps an ordered list of views and sums their measured widths on demand, measuring each view
 * through ViewUtils.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class MeasuredViewList implements Iterable<View> {
	private ArrayList<View> views;
	
	private int totalWidth;
	private int measuredCount;
	
	public MeasuredViewList() {
		views = new ArrayList<View>();
		totalWidth = 0;
		measuredCount = 0;
	}
	
	public void addView(View v) {
		views.add(v);
	}
	
	public boolean containsView(View view) {
		return views.contains(view);
	}

	public View getView(int k) {
		return views.get(k);
	}

	/**
	 * The cached total is reused until the list size changes or the total is 0. Example: widths
	 * 100 and 50 give 150, and a later add re-measures every view, but a width change in an
	 * existing view is not noticed. If all widths are 0, every call measures again.
	 */
	public int getTotalWidth() {
		if (totalWidth == 0 || measuredCount != views.size()) {
			measuredCount = views.size();
			totalWidth = 0;
			
			for (View view : views) {
				ViewUtils.measureView(view);
				totalWidth += view.getMeasuredWidth();
			}
		}
		
		return totalWidth;
	}

	public int size() {
		return views.size();
	}

	@Override
	public Iterator<View> iterator() {
		return views.iterator();
	}
}
