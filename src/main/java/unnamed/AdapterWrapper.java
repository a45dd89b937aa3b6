/*
 * Exposes the adapter operations the paging code needs: add, remove, count, clear and change
 * notification.
 */
package unnamed;

import android.widget.ArrayAdapter;

public interface AdapterWrapper<T> {

	ArrayAdapter<T> getAdapter();

	void notifyChanged();

	void clear();

    int getCount();

	void setNotifyOnChange(boolean used);

	T getItem(int index);

	void remove(T item);

	void add(T item);

}
