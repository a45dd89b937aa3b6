package unnamed;

import android.view.View;
import android.widget.ListView;

public class BasicListScroller implements ListScroller {

	@Override
	public void scrollToPosition(ListView list, int position) {
		// clamps the position to the last item of the list
		list.setSelection(position >= list.getCount() ? list.getCount() -1 : position);
	}

	@Override
	public void scrollByOffset(ListView list, int yOffset, int duration) {
		// Keeps the first visible row but raises its top by yOffset, so positive values scroll the
		// content up.
		int firstVisible = list.getFirstVisiblePosition();
		View firstView = list.getChildAt(0);
		if( firstView != null ){
			list.setSelectionFromTop(firstVisible, firstView.getTop() - yOffset);
		} else {
			// With no child views there is no top to offset, so the row is placed relative to the list top.
			list.setSelectionFromTop(firstVisible, -yOffset);
		}
	}

}
