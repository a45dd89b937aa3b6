/* Stand-in for Google+ sharing (Play services): builds a plain ACTION_SEND intent; recipients and content URL are left out. */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.List;

public class PlusShare {

	public static Person createPerson(String id, String displayName) {
		return new Person(id, displayName, null, null, -1);
	}

	public static class Builder {

		private final Intent intent = new Intent(Intent.ACTION_SEND);

		public Builder(Context context) {
		}

		public Builder setType(String mimeType) {
			intent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		/**
		 * A later stream replaces the earlier one; Play services keeps all and sends several with
		 * ACTION_SEND_MULTIPLE.
		 */
		public Builder addStream(Uri streamUri) {
			intent.putExtra(Intent.EXTRA_STREAM, streamUri);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			return this;
		}

		public Builder setRecipients(Person user, List<Person> recipients) {
			return this;
		}

		public Intent getIntent() {
			return new Intent(intent);
		}
	}
}
