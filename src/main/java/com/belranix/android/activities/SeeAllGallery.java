/*
 * Shows pictures in a grid built by PictureGridAdapter inside a ListView and returns the tapped
 * picture to the caller. readArguments first works out the column count from the screen width. For
 * a profile, it then fills the grid from a picture list passed in the intent. When IS_FROM_CHAT is
 * set, the grid starts empty and initExtensions attaches a PagedAsyncList that loads previous chat
 * pictures a page at a time. One shared click listener returns a Picture object in chat mode or
 * the tapped position in profile mode.
 */
package com.belranix.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.belranix.android.connector.Picture;
import com.belranix.android.connector.User;
import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppController;
import unnamed.AppUtils;
import unnamed.FeatureActivity;
import unnamed.HeaderComponent;
import unnamed.MenuAction;
import unnamed.PagedAsyncList;
import unnamed.PagedListSource;
import unnamed.SquareView;
import unnamed.PictureGridAdapter;
import unnamed.SoapCalls;

public class SeeAllGallery extends FeatureActivity implements MenuAction {

    /**
     * Pictures per row, computed once in readArguments and used for the adapter and the page size.
     */
    private int columns;
    private ListView listView;
    private PictureGridAdapter pictureAdapter;
    private User user;
    private PagedAsyncList<Picture> pagedPictures;
    private boolean isFromChat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        setContentView(R.layout.see_all_gallery);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division drops the remainder; for example 1000 px over 270 px squares gives 3
        // columns.
        columns = metrics.widthPixels / SquareView.getWidthInPx();

        listView = (ListView) findViewById(R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setClickable(false);

        // This field fixes the mode for the rest of the activity, including initExtensions and the
        // click listener.
        isFromChat = getIntent().getBooleanExtra("IS_FROM_CHAT", false);

        if (!isFromChat) {
            // For Profile
            user = AppController.getUser(getIntent().getLongExtra("userId", -1));
            if (user != null) {
                // Use the sent array for user's pictures
                ArrayList<Picture> paths = getIntent().getExtras().getParcelableArrayList("pictures");
                pictureAdapter = new PictureGridAdapter(this, android.R.layout.simple_list_item_1, paths, columns, pictureClickListener);
                listView.setAdapter(pictureAdapter);
            }
        } else {
            // From Chat
            // start with empty list, we have paged list component for that
            ArrayList<Picture> paths = new ArrayList<Picture>();
            pictureAdapter = new PictureGridAdapter(this, android.R.layout.simple_list_item_1, paths, columns, pictureClickListener);
            listView.setAdapter(pictureAdapter);
        }

        updateTitle();
    }

    private void updateTitle() {
        setTitle(R.string.pictures_gallery);
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
        if (isFromChat) {
            // Only chat mode pages from the server, and it feeds the adapter created in
            // readArguments. The page size is twice the squared column count, capped at 64: 4
            // columns give 32 per page, and 6 columns would give 72, capped to 64.
            pagedPictures = new PagedAsyncList<Picture>(R.id.list, pictureAdapter)
                    .setServerCall(new PagedListSource<Void, Void, Picture>() {
                        @Override
                        public List<Picture> loadPage(int page, int perPage, Void... args) {
                            return SoapCalls.getPreviousChatPictures(page, perPage);
                        }

                        @Override
                        public void onItemsLoaded(List<Picture> items) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    }).setPageSize(Math.min(columns*columns*2, 64)).setNoMoreItemsText(R.string.list_no_more_items).setEmptyText(R.string.list_no_items);
            // The header component is added only in chat mode, after the paged list.
            extensions.add(pagedPictures);
            extensions.add(new HeaderComponent());
        }
    }

    private View.OnClickListener pictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views without a tag are ignored; the tag holds the picture's position as an Integer.
            if (view.getTag() != null) {
                if (isFromChat) {
                    // Return kept picture
                    Picture p = pictureAdapter.getPicture((Integer) view.getTag());
                    Intent i = new Intent();
                    i.putExtra("PICTURE_TO_RESEND", p);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    // Return picture position
                    Intent i = new Intent();
                    // Profile mode returns only the position under current, an index into the list
                    // the caller passed in.
                    i.putExtra("current", ((Integer) view.getTag()).intValue());
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        }
    };

    @Override
    public void onMenuItemSelected(int itemid) {
        if (itemid == R.id.menu_gallery_profile) {
            // user stays null in chat mode and when the profile lookup fails, and in those cases
            // the profile menu item does nothing.
            if (user != null) {
                AppUtils.openProfile((Context) this, user.getId(), 4);
            }
        }
    }
}
