/*
 * Stand-in replacement for the StickyListHeaders library (se.emilsjolander.stickylistheaders): the
 * adapter of a list with section headers.
 */
package se.emilsjolander.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** Rows with the same header id form a section, shown under one header. */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
