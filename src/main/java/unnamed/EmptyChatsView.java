/*
 * Shows and hides an empty-state view inside the given container, inflating it and adding it to
 * the container on the first show. show cancels any running fade and makes the view opaque,
 * visible and frontmost. hide fades it out over 300 ms and then sets it GONE. The shown flag
 * records the requested state at once, without waiting for the animation.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.branovan.android.R;

class EmptyChatsView {
	private View emptyView;
    private final ViewGroup container;
    private boolean shown = false;
	
	EmptyChatsView(ViewGroup container) {
	    this.container = container;
	}
	
	public void show() {
        if (emptyView == null) {
        	inflateEmptyView();
        	container.addView(emptyView);
        	
            emptyView.findViewById(R.id.empty_chats_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container's context must be a FeatureActivity.
                    AppUtils.relaunchToMeetPeople((FeatureActivity) container.getContext());
                }
            });
        }
        
	    // Cancelling stops a pending hide fade, whose end action would otherwise set the view GONE
	    // after this show.
	    emptyView.animate().cancel();
	    emptyView.bringToFront();
	    emptyView.setAlpha(1f);
	    emptyView.setVisibility(View.VISIBLE);
	    shown = true;
	}

	private void inflateEmptyView() {
		// The container's context must be an Activity for this cast to succeed.
		emptyView = ((Activity)container.getContext()).getLayoutInflater().inflate(R.layout.empty_chats_screen, null);
	}
	
	public void hide() {
        if (emptyView != null && shown) {
			emptyView.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
	            @Override public void run() {
	            	emptyView.setVisibility(View.GONE);
	            }
	        });
        }
        shown = false;
	}
	
	public boolean isShown() {
	    return shown;
	}

}
