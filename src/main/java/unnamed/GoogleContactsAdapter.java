/*
 * Lists contacts with a name, a selection check mark and a circular photo, and lets the user
 * toggle a contact's selection by tapping its row, up to a fixed maximum. The selection lives in
 * selectedItems apart from the shown items, so filtering changes what is visible without
 * deselecting hidden contacts. Every change is reported through the SelectionListener. The filter
 * narrows the shown list by matching typed text against the words of each name.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branovan.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GoogleContactsAdapter extends ImageListAdapter<GooglePerson> implements Contact {

	private LayoutInflater inflater;
	private SelectionListener listener;
	/**
	 * Shared by the row click handler, the filter and isAllSelected; it keeps contacts in
	 * selection order, which publishResults relies on when trimming.
	 */
	List<GooglePerson> selectedItems;
	private int maxSelection;
	private Filter filter;
	/**
	 * selectable is the largest number of contacts that may be selected at once.
	 */
	public GoogleContactsAdapter(Context context, List<GooglePerson> items, int selectable, SelectionListener listener) {
		super(context, -1);
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.selectedItems = new ArrayList<GooglePerson>();
		this.maxSelection = selectable;
		for( GooglePerson p : items ) {
			add(p);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.google_contact_row, container, false);
		}
		
		final GooglePerson person = getItem(position);
		String name = person.getName();
		((TextView)convertView.findViewById(R.id.google_name)).setText(name);
		// Row views are recycled, so the check mark, text color and click listener are reset on
		// every bind to match the current person.
		convertView.findViewById(R.id.google_contact_checked).setVisibility(selectedItems.contains(person) ? View.VISIBLE : View.GONE);

		if (selectedItems.contains(person)) {
			((TextView)convertView.findViewById(R.id.google_name)).setTextColor(getContext().getResources().getColor(R.color.belranix_pastel_green));
		} else {
			((TextView)convertView.findViewById(R.id.google_name)).setTextColor(getContext().getResources().getColor(R.color.separator_text));
		}
		
		String photoUrl = person.getPhotoUrl();
		ImageView imageView65 = (ImageView) convertView.findViewById(R.id.pic65);
		ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.picProgress);
		putImage( new ImageRequest(imageView65, photoUrl)
			.setPlaceholder(AppController.bitmapDefaultUnknown)
			.setProgressBar(progressBar)
			.setCircle(true) );
				
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a selected row deselects it. Tapping an unselected row adds it unless
				// the maximum is reached; in that case the listener is told and the selection
				// stays as it was. The count is reported either way.
				if (!selectedItems.contains(person)) {
					if (getSelectedItems().size() >= maxSelection) {
						listener.onMaxSelectionReached(GoogleContactsAdapter.this, maxSelection);
					} else {
						selectedItems.add(person);					
					}
				} else {
					selectedItems.remove(person);
				}
				notifyDataSetChanged();
				listener.onSelectionChanged(GoogleContactsAdapter.this, getSelectedItems().size());
			}
		});
		
		return convertView;
	}
	
	public void clearSelection() {
		selectedItems.clear();
		notifyDataSetChanged();
		listener.onSelectionChanged(this, selectedItems.size());
	}
	
	/**
	 * Returns a copy, so callers can change the list without altering the adapter's selection.
	 */
	public List<GooglePerson> getSelectedItems() {
		List<GooglePerson> selected = new ArrayList<GooglePerson>();
		for( GooglePerson c : selectedItems ) {
			selected.add(c);
		}
		return selected;
	}
	
	/**
	 * Checks each contact shown, which are the filtered ones after a filter.
	 */
	@Override
	public boolean isAllSelected() {
		for (int i = 0; i < getCount(); i++) {
			if (!selectedItems.contains(getItem(i))) {
				return false;
			}
		}
		// Once every shown item is found selected, an empty shown list counts as all selected only
		// when nothing is selected; e.g. zero matches with two selected contacts gives false.
		return getCount() > 0 || selectedItems.isEmpty();
	}
	

	@Override
	public Filter getFilter() {
		if( filter == null ) {
		filter = new Filter() {
			// Built once, on the first filtering, from the items shown at that moment. Later
			// filters search this index, so they keep matching against that list even after
			// publishResults has replaced the adapter's contents.
			LinkedHashMap<GooglePerson,List<String>> wordIndex = null;
			@Override
			protected FilterResults performFiltering(CharSequence typedText) {
				List<GooglePerson> filterResults = filterItems(typedText);
				
				FilterResults results = new FilterResults();
				results.values = filterResults;
				return results;

			}
			private List<GooglePerson> filterItems(CharSequence text) {
				
				List<GooglePerson> matches = new ArrayList<GooglePerson>();

				if (wordIndex == null) {
					wordIndex = new LinkedHashMap<GooglePerson, List<String>>();
					for (int i = 0; i < getCount(); i++) {
						GooglePerson person = getItem(i);

						// Names are split on single spaces; a null name yields no words and so
						// never matches.
						String[] username = (person.getName() != null ? person.getName().split(" ") : new String[]{});

						List<String> wordList = new ArrayList<String>();

						for( String name : username ) {
							wordList.add(name);
						}

						wordIndex.put(person, wordList);
					}
				}

				for (GooglePerson u : wordIndex.keySet()) {
					for (String s : wordIndex.get(u)) {
						// Case-insensitive substring match on any word, e.g. "jo" matches "Mary
						// Johnson" through "Johnson"; the break adds each person at most once.
						if (s != null && s.toLowerCase().contains(text.toString().toLowerCase())) {
							matches.add(u);
							break;
						}
					}
				}
				return matches;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The shown list is cleared first, so null results leave it empty without
				// notifying the listener.
				clear();
				if (results!=null && results.values !=null) {
					for(GooglePerson entry : (List<GooglePerson>) results.values) {
						add(entry);
					}
					notifyDataSetChanged();

					List<GooglePerson> selection = getSelectedItems();
					// If the selection is larger than the maximum, only its first maxSelection
					// contacts in selection order are kept.
					if (selection.size() > maxSelection) {
						List<GooglePerson> newSelection = getSelectedItems().subList(0, maxSelection);
						selectedItems.clear();
						selectedItems.addAll(newSelection);
					}

					listener.onSelectionChanged(GoogleContactsAdapter.this, getSelectedItems().size());
				}
			}

		};
		}
		return filter;
	}

}
