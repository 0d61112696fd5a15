/*
 * Serves a fixed contact list to the tests. install loads the static rows and registers the
 * provider under the contacts authority, so the app's contact lookups reach query. query filters
 * the rows by the URI's first path segment and fills the requested columns from each match.
 */
package evmero.amazfitmaster.calls;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts for the tests: answers the ContactsContract queries AppUtils makes. */
public class TestContacts extends ContentProvider {
    static final List<String[]> rows = new ArrayList<>(); // id, name, number

    /** Registers the provider with these contacts ({id, name, number} each). */
    public static void install(String[]... contacts) {
        // Rows are static and shared by every instance, so each install replaces the previous
        // test's contacts instead of adding to them.
        rows.clear();
        for (String[] c : contacts)
            rows.add(c);
        Robolectric.buildContentProvider(TestContacts.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // The first path segment picks the filter: phone_lookup matches by number, contacts by id,
        // and any other path returns every row.
        String path = uri.getPathSegments().get(0);
        for (String[] c : rows) {
            // PhoneNumberUtils.compare compares the two as phone numbers rather than as plain
            // strings.
            if (path.equals("phone_lookup") && !PhoneNumberUtils.compare(c[2], uri.getLastPathSegment()))
                continue;
            // A contacts query must carry the id as its first selection argument.
            if (path.equals("contacts") && !c[0].equals(args[0]))
                continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String col = projection[i];
                // Any requested column other than the display name or the number gets the id, _ID
                // included.
                row[i] = col.equals(ContactsContract.Contacts.DISPLAY_NAME) ? c[1]
                        : col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? c[2] : c[0];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
