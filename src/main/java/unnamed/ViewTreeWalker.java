/*
 * A walker holds one visitor and, from the view it is given, calls it on that view and then
 * recurses into each child of any ViewGroup in index order, so a whole subtree is visited
 * depth-first.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Visits a view and every view below it, parents before children.
 */
public class ViewTreeWalker {

	public interface ViewVisitor {
		void visit(View view);
	}

	private final ViewVisitor visitor;

	private ViewTreeWalker(ViewVisitor visitor) {
		this.visitor = visitor;
	}

	public static ViewTreeWalker create(ViewVisitor visitor) {
		return new ViewTreeWalker(visitor);
	}

	/**
	 * Recursion depth equals the depth of the view tree, and a leaf view gets exactly one visit.
	 */
	public void walk(View view) {
		visitor.visit(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				walk(group.getChildAt(i));
			}
		}
	}
}
