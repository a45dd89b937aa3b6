/*
 * Drives the compact horizontal quick gallery inside a chat media bar. bind must run first: it
 * finds the holder, list, loading and empty views, creates the QuickGalleryAdapter, starts loading
 * local and remote pictures, and wires the full-screen and camera buttons. setImageLoader and
 * setListener use the adapter that bind creates. Loaded lists are cached in the shared
 * GalleryState, so later binds reuse them. updateVisibility switches among the loading view, the
 * list with its full-screen button, and the empty view based on that state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belranix.android.BaseConstants;
import com.belranix.android.chatmedia.ChatMediaBar;
import com.belranix.android.chatmedia.FullScreenQuickGalleryActivityTest;
import com.belranix.android.widgets.horizontalview.HorizontalListView;
import com.branovan.android.R;

import java.util.List;

public class QuickGalleryController {

  private FrameLayout holder;
  private HorizontalListView listView;
  private View fullscreenButton;
  private View emptyView;
  private View loadingView;
  private PictureSelectionListener listener;

  QuickGalleryAdapter adapter;

  public void bind(final ChatMediaBar bar){
    // This is a class-wide call on RecentPicture that sets the section title for recent pictures,
    // formatted with the app name.
    RecentPicture.setSection(getRecentTitle(bar.getContext()));

    holder = (FrameLayout) bar.findViewById(R.id.quick_gallery_holder);

    listView = (HorizontalListView) holder.findViewById(R.id.quick_gallery_list_view);

    loadingView = holder.findViewById(R.id.quick_gallery_loading);
    emptyView = holder.findViewById(R.id.quick_gallery_empty_screen_holder);

    // The item size is the media bar's default submenu height.
    adapter = new QuickGalleryAdapter(bar.getContext(),
          bar.getContext().getResources().getDimensionPixelOffset(R.dimen.chat_media_submenu_height_default));

    listView.setAdapter(adapter);

    listView.setOnItemClickListener(adapter);

    listView.setOnScrollListener(adapter);

    loadRecentPictures();

    fullscreenButton = (Button) bar.findViewById(R.id.quick_gallery_fullscreen_button);
    fullscreenButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Falls back to the test activity when no full-screen class was set; 8340 is the request
        // code the result comes back under.
        Class<?> cls = fullScreenClass != null ? fullScreenClass : FullScreenQuickGalleryActivityTest.class;
        Intent intent = new Intent(bar.getContext(), cls);

        // A launcher, when set, takes over starting the activity; otherwise the bar's context must
        // be an Activity for the cast to work.
        if (launcher != null) {
          launcher.launchIntent(intent, 8340);
        } else {
          ((Activity) bar.getContext()).startActivityForResult(intent, 8340);
        }
      }
    });

    holder.findViewById(R.id.quick_gallery_empty_open_camera_text).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        bar.selectCamera();
      }
    });

    // Sets the initial views: loading, unless GalleryState already holds both lists.
    updateVisibility();
  }

  private String getRecentTitle(Context ctx) {
    return ctx.getResources().getString(R.string.recent_app_pictures, ctx.getResources().getString(BaseConstants.getAppNameResId()));
  }

  private void loadRecentPictures() {
    // Device pictures are queried only while GalleryState has none; a null result leaves the
    // loading view up.
    if (!GalleryState.getInstance().isLocalLoaded()) {
      new LocalPictureTask((Activity) holder.getContext()) {
        @Override
        protected void onPostExecute(List<LocalPicture> o) {
          onLocalPicturesLoaded(o);
        }

        protected void onLocalPicturesLoaded(List<LocalPicture> list) {
          if (list != null) {
            GalleryState.getInstance().setLocalPictures(list);

            adapter.setLocalPictures(list);

            updateVisibility();
          }
        }
      }.execute();
    } else
      adapter.setLocalPictures(GalleryState.getInstance().getLocalPictures());

    if (!GalleryState.getInstance().isRecentLoaded()) {
      reloadPictures(true);
    } else {
      adapter.setRecentPictures(GalleryState.getInstance().getRecentPictures());
    }
  }

  public void show() {
    holder.setVisibility(View.VISIBLE);
  }

  public void hide() {
    holder.setVisibility(View.GONE);
  }

  public void setImageLoader(ImageViewLoader imageLoader) {
    adapter.setImageLoader(imageLoader);
  }

  public void setListener(PictureSelectionListener listener) {
    this.listener = listener;

    adapter.setListener(listener);
  }

  public PictureSelectionListener getListener() {
    return listener;
  }

  private Class fullScreenClass;

  public void setFullScreenActivity(Class cls) {
    fullScreenClass = cls
    ;
  }

  /**
   * Static, so one delay in milliseconds applies to every controller's remote load.
   */
  public static int postDelay = 0;
  private IntentLauncher launcher;

  public void setLauncher(IntentLauncher launcher) {
    this.launcher = launcher;
  }

  public void reloadPictures(final boolean showToasts) {
    // Cached remote pictures are reused with no request and no visibility update.
    if (GalleryState.getInstance().isRecentLoaded()) {
      adapter.setRecentPictures(GalleryState.getInstance().getRecentPictures());
    } else {
      holder.postDelayed(new Runnable() {
        @Override
        public void run() {
          new RemotePictureTask() {
            @Override
            protected void onPostExecute(List<RecentPicture> o) {
              onPicturesLoaded(o);
            }

            protected void onPicturesLoaded(List<RecentPicture> list) {
              if (list != null) {
                GalleryState.getInstance().setRecentPictures(list, showToasts);

                adapter.setRecentPictures(list);

                // Views are refreshed only after a non-null result; a failed load keeps the
                // loading view visible.
                updateVisibility();

                Log.v("examplechatmediabar", "COUNT: " + adapter.getCount() + " " + list.size());
              }
            }
          }.execute();
        }
      }, postDelay);
    }
  }

  private void updateVisibility(){
    // The loading view stays until both lists are loaded; after that, the empty view appears only
    // when both lists are empty. Example: 0 remote and 4 local pictures show the list.
    if (GalleryState.getInstance().isRecentLoaded() && GalleryState.getInstance().isLocalLoaded()) {
      setLoadingVisibility(View.GONE);

      if (GalleryState.getInstance().getRecentPictures().size() == 0 && GalleryState.getInstance().getLocalPictures().size() == 0){
        setListVisibility(View.GONE);
        setEmptyVisibility(View.VISIBLE);
      } else {
        setListVisibility(View.VISIBLE);
        setEmptyVisibility(View.GONE);
      }
    } else {
      setListVisibility(View.GONE);
      setEmptyVisibility(View.GONE);
      setLoadingVisibility(View.VISIBLE);
    }
  }

  private void setListVisibility(int visibility){
    listView.setVisibility(visibility);
    // The full-screen button is shown and hidden along with the list.
    fullscreenButton.setVisibility(visibility);
  }

  private void setLoadingVisibility(int visibility){
    loadingView.setVisibility(visibility);
  }

  private void setEmptyVisibility(int visibility){
    emptyView.setVisibility(visibility);
  }
}
