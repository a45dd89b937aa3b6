/*
 * Wraps one UserPicView together with a resettable delay: startTimer replaces the delay task,
 * which reports onTimerStarted before it sleeps and onTimerFinished after. The user picture is
 * shown through a CircleBitmapDrawable built either from a bitmap or from a decoded drawable
 * resource. setIsVisible forwards show and hide events to the picture view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belranix.android.utils.AsyncTask;

/**
 * Hosts a single UserPicView and tells the listener when a timed delay starts and when it
 * ends.
 */
public class TimedUserPicLayout extends FrameLayout{
		private DrawerListener listener;
		private DelayTask task;
		private UserPicView picView;


		public TimedUserPicLayout(Context context, DrawerListener listener) {
			super(context);
			this.listener = listener;
			init();
		}

		private void init(){
			picView = new UserPicView(getContext());
			// This task is never executed, because startTimer cancels it and runs a new one.
			task = new DelayTask();			
			addView(picView);
		}

		public void setIsVisible(boolean visible){
			if (picView!=null){
				picView.setVisibility(visible ? VISIBLE : GONE);
				if (visible){
					picView.onShown();
				}else{
					picView.onHidden();
				}
			}
		}

		public boolean getIsVisible(){
			// Only the picture view is checked here, not the layout's own visibility.
			return picView.getVisibility()==VISIBLE;
		}

		/**
		 * The pending task is cancelled first. Each call then starts a fresh delay, and onTimerStarted
		 * fires again for it.
		 */
		public void startTimer(long delay){
			if (task!=null){
				task.cancel(true);
			}
			task = new DelayTask();
			task.execute(delay);
		}

		public void setUserPic(Bitmap bitmap) {
			ImageView imageView = picView.getUserPic();
			if (imageView != null) {
				Drawable picDrawable = new CircleBitmapDrawable(bitmap);
				imageView.setImageDrawable(picDrawable);
			}
		}

		public void setUserPic(int resId) {
			ImageView imageView = picView.getUserPic();
			Bitmap bitmap = ImageUtils.decodeResource(getResources(), resId);
			// If the resource cannot be decoded, the current picture stays as it is.
			if (imageView != null && bitmap != null) {
				Drawable picDrawable = new CircleBitmapDrawable(bitmap);
				imageView.setImageDrawable(picDrawable);
			}
		}

		class DelayTask extends AsyncTask<Long, Void, Void>{

			private DelayTask() {}

			@Override
				protected void onPreExecute() {
					if (listener!=null){
						listener.onTimerStarted();
					}
				}

			@Override
				protected Void doInBackground(Long... params) {
					try {
						Thread.sleep(params[0]);
					} catch (InterruptedException e) {
					}
					return null;
				}

			@Override
				protected void onPostExecute(Void result) {
					if (listener!=null){
						listener.onTimerFinished();
					}
				}

		}
	}
