/*
 * Runs a full-screen picture picker inside a host activity. setup builds the grid list, wires the
 * touch overlay and the bucket chooser button, then loads pictures. Local pictures come from the
 * shared GalleryState; remote ones come from GalleryState or from a background RemotePictureTask.
 * buildBuckets turns the adapter's sections into a dropdown, and choosing a bucket filters the
 * grid. Choosing a picture returns it as an RESULT_OK intent and finishes the activity. refresh
 * registers the connectivity receiver, release unregisters it, and a reconnect reloads until a
 * remote load succeeds.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.belranix.android.connector.Picture;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

public class FullScreenGalleryPicker implements PictureSelectionListener, ConnectivityReceiver.ConnectivityListener {
  Activity activity;
  GalleryGridAdapter adapter;
  ConnectivityReceiver connectivityReceiver;
  /**
   * Bucket name and picture count pairs behind the dropdown; buildBuckets, the row views and
   * bucketClickListener all index it by list position.
   */
  final List<Pair<String, Integer>> buckets = new ArrayList<Pair<String, Integer>>();
  boolean loaded = false;

  /**
   * Order matters: setContent creates the adapter that loadPictures fills, and createButton must
   * run before loadPictures because updateSpinner reads the views it creates.
   */
  public void setup(Activity activity, int layoutId, int listViewId){
    this.activity = activity;

    connectivityReceiver = new ConnectivityReceiver(this, activity);

    setContent(layoutId, listViewId);

    installTouchInterception();
    createButton();

    loadPictures();
  }

  private void installTouchInterception(){
    View touchView = activity.findViewById(R.id.touch_interception_view);
    if (touchView == null) return;
    touchView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent ev) {
        boolean handled = false;

        // Only a press that starts while the bucket list is open is consumed, closing the list;
        // other touches return false and reach the views beneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
          if (bucketList.getVisibility() == View.VISIBLE) {
            bucketList.setVisibility(View.GONE);
            handled = true;
          }
        }

        return handled;
      }
    });
  }

  private void setContent(int layoutId, int listViewId) {
    final ListView listView;
    // -1 selects a bare ListView as the whole content; otherwise listViewId must name a ListView
    // inside the given layout.
    if (layoutId != -1) {
      activity.setContentView(layoutId);
      listView = (ListView) activity.findViewById(listViewId);
    } else
    {
      listView = new ListView(activity);
      activity.setContentView(listView);
    }

    listView.setDividerHeight(0);
    // The activity itself is required here, because the adapter constructor casts its context to
    // Activity.
    adapter = new GalleryGridAdapter(activity, -1);
    listView.setAdapter(adapter);
    adapter.setImageLoader(ImageViewLoaderRegistry.getLoaderProvider().getLoader());
    adapter.setPictureListener(this);
    listView.setOnScrollListener(adapter);

  }


  public void refresh(){
    // release undoes this registration.
    connectivityReceiver.register();

    loadPictures();
  }

  public void release(){
    connectivityReceiver.unregister();
  }

  private void loadPictures() {
    adapter.setLocalItems(GalleryState.getInstance().getLocalPictures());

    // Remote pictures are fetched only while GalleryState has none; later calls reuse the cached
    // list.
    if (!GalleryState.getInstance().isRecentLoaded()) {
      new RemotePictureTask() {
        @Override
        protected void onPostExecute(List<RecentPicture> o) {
          onPicturesLoaded(o);
        }

        protected void onPicturesLoaded(List<RecentPicture> list) {
          // A null list leaves loaded false, so the next onConnected tries again.
          if (list != null) {
            GalleryState.getInstance().setRecentPictures(list, true);
            adapter.setRemoteItems(list);
            // Buckets are rebuilt here because the buildBuckets call below has already run, before
            // the remote items arrived.
            buildBuckets();
            loaded = true;
            Log.v("examplechatmediabar", "COUNT: "+adapter.getCount() + " "+list.size());
          }
        }
      }.execute();
    } else {
      adapter.setRemoteItems(GalleryState.getInstance().getRecentPictures());
      loaded = true;
    }

    // This runs right away, so on a first load the buckets reflect local items only until the task
    // above finishes.
    buildBuckets();
    updateSpinner();
  }

  private void buildBuckets(){
    // If the layout has no bucket list view, this stays null and the dropdown adapter is built but
    // never attached.
    bucketList = (ListView) activity.findViewById(R.id.full_screen_gallery_bucket);

    buckets.clear();

    buckets.addAll(getAdapter().getBuckets());

    // Example: sections (Camera, 12) and (Screenshots, 3) become (recent, n), (Camera, 12),
    // (Screenshots, 3), where n is the image adapter's current count; zero or one section gets no
    // extra entry.
    if (buckets.size() > 1)
      buckets.add(0, new Pair<String, Integer>(activity.getResources().getString(R.string.recent), adapter.getImageAdapter().getCount()));

    // The -1 resource is never inflated, because getView builds each row from dropdown_list_item
    // itself.
    ArrayAdapter<Pair<String, Integer>> bucketAdapter = new ArrayAdapter<Pair<String, Integer>>(activity, -1) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        TwoLineListItem v;

        if (convertView == null) {
          LayoutInflater vi =
                  (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          v = (TwoLineListItem) vi.inflate(R.layout.dropdown_list_item, null);
        } else {
          v = (TwoLineListItem) convertView;
        }

        final TextView text1 = v.getText1();
        final TextView text2 = v.getText2();

        text1.setText(buckets.get(position).first);
        text2.setText(""+String.valueOf(buckets.get(position).second));

        // The tag carries the position that bucketClickListener uses to index buckets.
        v.setTag(position);
        v.setOnClickListener(bucketClickListener);
        v.setBackgroundColor(activity.getResources().getColor(R.color.white));

        return v;
      }
    };

    bucketAdapter.addAll(buckets);

    if (bucketList != null)
      bucketList.setAdapter(bucketAdapter);
  }

  @Override
  public void selectRemotePicture(Picture chatImage) {
    Intent data = new Intent();

    Log.v("examplechatmediabar", "on click: "+chatImage.getUrl());

    data.putExtra("RemotePicture", chatImage);

    activity.setResult(Activity.RESULT_OK, data);
    activity.finish();
  }

  @Override
  public void selectLocalPicture(String pictureUrl) {
    Intent data = new Intent();

    data.putExtra("LocalPicture", pictureUrl);

    activity.setResult(Activity.RESULT_OK, data);
    activity.finish();
  }

  public GalleryGridAdapter getAdapter() {
    return adapter;
  }


  ListView bucketList;

  private View.OnClickListener bucketClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Position 0 is the recent entry when there are several buckets and the only bucket when
      // there is one; either way it clears the filter.
      int pos = (Integer) v.getTag();

      adapter.clearSelection();

      if (pos == 0)
        adapter.setBucketFilter(null);
      else
        adapter.setBucketFilter(buckets.get(pos).first);

      if (spinnerText != null) {
        spinnerText.setText(buckets.get(pos).first);
      }

      bucketList.setVisibility(View.GONE);
    }
  };

  private View spinnerHintImage;
  private TextView spinnerText;


  private View buttonView;
  private View chooserView;

  private View createButton() {
    buttonView = activity.getLayoutInflater().inflate(R.layout.full_screen_gallery_button, null);

    chooserView = buttonView.findViewById(R.id.full_screen_gallery_chooser);

    chooserView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (bucketList == null) return;
        // Opening the list also clears the grid selection; a second click closes it.
        if (bucketList.getVisibility() == View.GONE) {

          bucketList.setVisibility(View.VISIBLE);

          adapter.clearSelection();
        } else {
          bucketList.setVisibility(View.GONE);
        }
      }
    });

    spinnerHintImage = buttonView.findViewById(R.id.full_screen_gallery_spinner_hint_image);
    spinnerText = (TextView) buttonView.findViewById(R.id.full_screen_gallery_spinner_text);

    spinnerText.setText(activity.getResources().getString(R.string.recent));

    return buttonView;
  }

  public View getButtonView() {
    return buttonView;
  }

  private void updateSpinner() {
    // With exactly one bucket there is nothing to choose, so its name is shown and the chooser is
    // made inert and transparent; zero or several buckets keep it clickable with the hint image.
    if (buckets.size() == 1) {
      String name = buckets.get(0).first;

      spinnerText.setText(name);
      chooserView.setClickable(false);
      chooserView.setBackgroundColor(0);

      spinnerHintImage.setVisibility(View.GONE);
    } else {
      chooserView.setClickable(true);
      chooserView.setBackgroundResource(R.drawable.buzz_spinner_background_selector);

      spinnerHintImage.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onConnected() {
    if (!loaded) {
      loadPictures();
    }
  }

  @Override
  public void onDisconnected() {

  }
}
