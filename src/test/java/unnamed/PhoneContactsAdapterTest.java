/*
 * Tests the contacts adapter against a fixed provider that setUp registers under the contacts
 * authority, so the adapter's queries to the phone and e-mail content URIs get fixed rows. Each
 * test calls loadContacts with a flag and a limit: the flag chooses phone numbers or e-mail
 * addresses. It then checks the adapter's items, a row view, or the selection. The selection
 * listener appends every count it is told to reportedSelection, and the last test compares that
 * list as a string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branovan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneContactsAdapterTest {

    /** The address book: three people with numbers, one with an e-mail address that has no label of its own. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, and MatrixCursor's RowBuilder.add by
            // column name skips any column not in it. Each row therefore fills only the columns
            // the adapter asked for, and any other requested column stays null.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                for (String[] row : new String[][] {{"Ann", "5550101"}, {"Bob", "5550102"}, {"Cid", "5550103"}}) {
                    cursor.newRow().add(ContactsContract.Contacts.DISPLAY_NAME, row[0])
                            .add(ContactsContract.CommonDataKinds.Phone.NUMBER, row[1]);
                }
            } else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                // Email.DISPLAY_NAME is given null while Contacts.DISPLAY_NAME is Dee, and the
                // test below expects the row to show Dee.
                cursor.newRow().add(ContactsContract.Contacts.DISPLAY_NAME, "Dee")
                        .add(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, null)
                        .add(ContactsContract.CommonDataKinds.Email.ADDRESS, "dee@example.org");
            }
            return cursor;
        }

        /**
         * The tests use only query; the other operations return nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Holds one entry per onSelectionChanged call, in call order, so its string form shows how
     * many calls each step made and with what count.
     */
    private final List<Integer> reportedSelection = new ArrayList<Integer>();
    private PhoneContactsAdapter adapter;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // the invite screen's context, in the app's theme
        adapter = new PhoneContactsAdapter(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                new SelectionListener() {
                    @Override
                    public void onSelectionChanged(Contact contacts, int currentSelection) {
                        reportedSelection.add(currentSelection);
                    }

                    @Override
                    public void onMaxSelectionReached(Contact contacts, int max) {
                    }
                });
    }

    @Test
    public void phoneNumbersAreReadUpToTheLimit() {
        // There are three phone rows and a limit of 2, so only the first two are read, and index 1
        // is the second row.
        adapter.loadContacts(RuntimeEnvironment.getApplication(), true, 2);

        assertEquals(2, adapter.getCount());
        assertEquals("Bob", adapter.getItem(1).name);
        assertEquals("5550102", adapter.getItem(1).phoneNumber);
    }

    @Test
    public void withoutSmsTheEmailAddressesAreRead() {
        // A limit of 0 reads every row, as the selection test's three contacts with limit 0 show.
        // Here there is one e-mail row, and it carries no phone number.
        adapter.loadContacts(RuntimeEnvironment.getApplication(), false, 0);

        assertEquals(1, adapter.getCount());
        assertEquals("dee@example.org", adapter.getItem(0).email);
        assertNull(adapter.getItem(0).phoneNumber);
        TextView row = (TextView) adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()))
                .findViewById(R.id.google_name);
        assertEquals("Dee", row.getText().toString());
    }

    @Test
    public void selectAllAndDeselectAllReportTheSelection() {
        adapter.loadContacts(RuntimeEnvironment.getApplication(), true, 0);

        adapter.selectAll();
        assertEquals(3, adapter.getSelectedContacts().size());
        adapter.deselectAll();
        assertEquals(0, adapter.getSelectedContacts().size());
        // The string [3, 0] shows that selectAll reports once with all three selected and
        // deselectAll once with none, not one call per contact.
        assertEquals("[3, 0]", reportedSelection.toString());
    }
}
