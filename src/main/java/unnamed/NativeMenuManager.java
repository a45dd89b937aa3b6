/*
 * Maps menu item ids to MenuAction callbacks and keeps a list of ids to show, applying that list
 * whenever the host's native_menu is created or prepared. Registering an action also marks its id
 * visible. showItem and hideItem only edit the list, so refreshMenu must invalidate the menu for
 * onPrepareOptionsMenu to apply the change. A selected item with a registered action goes to that
 * action; others go to the superclass.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import com.branovan.android.R;

import java.util.ArrayList;

public class NativeMenuManager extends EmptyFeature implements ActivityFeature {

	private SparseArray<MenuAction> menuActions;
	private FeatureActivity activity;
	/**
	 * May hold duplicates: showing an id twice needs two hideItem calls before it is hidden.
	 */
	private ArrayList<Integer> visibleItemIds;

	public NativeMenuManager(FeatureActivity host) {
		this.activity = host; 
		menuActions = new SparseArray<MenuAction>();
		visibleItemIds = new ArrayList<Integer>();
	}

	public void registerAction(int id, MenuAction action) {
		menuActions.put(id, action);
		showItem(id);
	}

	public void showItem(int id) {
		visibleItemIds.add(id);
	}

	public void hideItem(int id) {
		// Integer.valueOf selects remove(Object), so the id is removed by value rather than used
		// as a list index.
		visibleItemIds.remove(Integer.valueOf(id));
	}

	public boolean isItemVisible(int id) {
		return visibleItemIds.contains(id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent, Context context) {
	}


	@Override
	public void onStart(Context context) {
	}

	@Override
	public void onStop(Context context) {
	}

	@Override
	public void onResume(Context context) {
	} 
	
	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onCreate(Context context, Bundle bundle) {
	}

	@Override
	public void onDestroy(Context context) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, Context context) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		activity.getMenuInflater().inflate(R.menu.native_menu, menu);
		updateItemVisibility(menu);
		return true;
	}

	private void updateItemVisibility(Menu menu) {
		// Only ids with registered actions are changed; other items keep their menu resource
		// visibility, and ids missing from this menu are skipped.
		for (int i=0; i<menuActions.size(); i++) {
			int id = menuActions.keyAt(i);
			MenuItem item = menu.findItem(id);
			if (item != null) {
				if (isItemVisible(id)) {
					DebugLog.logVerbose("skoutmenu", "setting item visible: " + id);
					item.setVisible(true);
				}
				else {
					DebugLog.logVerbose("skoutmenu", "setting item NOT visible: " + id);
					item.setVisible(false);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null)
			updateItemVisibility(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuAction action = menuActions.get(item.getItemId()); 
		if (action != null) {
			action.onMenuItemSelected(item.getItemId());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void refreshMenu() {
		ActivityCompat.invalidateOptionsMenu(activity);
	}
}
