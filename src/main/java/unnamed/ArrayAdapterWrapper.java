/*
 * Forwards each AdapterWrapper call directly to the single ArrayAdapter given at construction, so
 * the paging classes can work through the interface.
 */
package unnamed;

import android.util.Log;
import android.widget.ArrayAdapter;

public class ArrayAdapterWrapper<T> implements AdapterWrapper<T> {

	private ArrayAdapter<T> adapter;

	public ArrayAdapterWrapper(ArrayAdapter<T> adapter) {
		this.adapter = adapter;
	}

	@Override
	public ArrayAdapter<T> getAdapter() {
		return adapter;
	}

	@Override
	public void clear() {
		adapter.clear();
	}

	@Override
	public void notifyChanged() {
		Log.v("pagedlist", "notifydatasetchanged");
		adapter.notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return adapter.getCount();
    }

	@Override
	public void setNotifyOnChange(boolean used) {
		adapter.setNotifyOnChange(used);
	}

	@Override
	public T getItem(int index) {
		return adapter.getItem(index);
	}

	@Override
	public void add(T item) {
		adapter.add(item);
	}

	@Override
	public void remove(T item) {
		adapter.remove(item);
	}

}
