package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branovan.android.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the phone's contacts that have a phone number (or, when the device can't send SMS, an
 * e-mail address), read through the ContentResolver, and keeps the ones ticked for an invite. The
 * selection survives filtering by name.
 */
public class PhoneContactsAdapter extends ArrayAdapter<PhoneContact> implements Contact {

	private final LayoutInflater inflater;
	private final SelectionListener listener;
	private final Set<PhoneContact> selectedItems = new LinkedHashSet<PhoneContact>();

	public PhoneContactsAdapter(Context context, SelectionListener listener) {
		super(context, -1);
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	/**
	 * Reads at most maxContacts contacts (all when it is 0 or less), sorted by name. Runs off the
	 * main thread, before the adapter is shown.
	 */
	public void loadContacts(Context context, boolean withPhoneNumbers, int maxContacts) {
		String nameColumn = ContactsContract.Contacts.DISPLAY_NAME;
		String addressColumn = withPhoneNumbers ? ContactsContract.CommonDataKinds.Phone.NUMBER : ContactsContract.CommonDataKinds.Email.ADDRESS;
		Cursor cursor = context.getContentResolver().query(
				withPhoneNumbers ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI : ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] {nameColumn, addressColumn}, null, null, nameColumn + " COLLATE LOCALIZED ASC");
		if (cursor == null) {
			return;
		}
		List<PhoneContact> contacts = new ArrayList<PhoneContact>();
		try {
			while (cursor.moveToNext() && (maxContacts <= 0 || contacts.size() < maxContacts)) {
				PhoneContact contact = new PhoneContact();
				contact.name = cursor.getString(0);
				if (withPhoneNumbers) {
					contact.phoneNumber = cursor.getString(1);
				} else {
					contact.email = cursor.getString(1);
				}
				contacts.add(contact);
			}
		} finally {
			cursor.close();
		}
		addAll(contacts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.google_contact_row, container, false);
		}
		final PhoneContact contact = getItem(position);
		boolean selected = selectedItems.contains(contact);
		TextView nameView = (TextView) convertView.findViewById(R.id.google_name);
		nameView.setText(contact.name);
		nameView.setTextColor(getContext().getResources().getColor(selected ? R.color.belranix_pastel_green : R.color.separator_text));
		convertView.findViewById(R.id.google_contact_checked).setVisibility(selected ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!selectedItems.remove(contact)) {
					selectedItems.add(contact);
				}
				selectionChanged();
			}
		});
		return convertView;
	}

	/**
	 * Returns a copy, in the order the contacts were ticked.
	 */
	public List<PhoneContact> getSelectedContacts() {
		return new ArrayList<PhoneContact>(selectedItems);
	}

	/**
	 * Ticks every contact shown (the filtered ones while a filter is on).
	 */
	public void selectAll() {
		for (int i = 0; i < getCount(); i++) {
			selectedItems.add(getItem(i));
		}
		selectionChanged();
	}

	public void deselectAll() {
		selectedItems.clear();
		selectionChanged();
	}

	@Override
	public boolean isAllSelected() {
		for (int i = 0; i < getCount(); i++) {
			if (!selectedItems.contains(getItem(i))) {
				return false;
			}
		}
		return getCount() > 0 || selectedItems.isEmpty();
	}

	private void selectionChanged() {
		notifyDataSetChanged();
		listener.onSelectionChanged(this, selectedItems.size());
	}
}
