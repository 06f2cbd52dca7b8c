/*
 * Runs ContactsHelper against a fake contacts provider that is registered before each test. The
 * provider answers by URI path: the contact rows, phone rows picked by the contact id at the end
 * of the selection, lookup rows picked by the number at the end of the URI, and photo rows for
 * anything else. The test then checks the number list the helper builds, the name and photo it
 * finds for a number, and what it returns for an unknown number and for a null context.
 */
package com.welvanex.Commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = FwApp.class)
public class ContactsHelperTest {

    /** A contacts provider with Ann (two numbers), Bob (none) and Cid (one). */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The paths are those of the ContactsContract URIs the helper queries:
            // Contacts.CONTENT_URI, Phone.CONTENT_URI and PhoneLookup's filter URI, which carries
            // the number as its last segment.
            String path = uri.getPath();
            if (path.equals("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{1, "Ann", "1"});
                c.addRow(new Object[]{2, "Bob", "0"});
                c.addRow(new Object[]{3, "Cid", "1"});
                return c;
            }
            if (path.equals("/data/phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The helper's phone selection ends with the contact id, so the tail " 1" or " 3"
                // picks that contact's numbers. Any other id gets an empty cursor.
                if (selection.endsWith(" 1")) {
                    c.addRow(new Object[]{"555-0100"});
                    c.addRow(new Object[]{"555-0101"});
                } else if (selection.endsWith(" 3")) {
                    c.addRow(new Object[]{"(555) 0300"});
                }
                return c;
            }
            if (path.startsWith("/phone_lookup/")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup.PHOTO_ID});
                // Only these two numbers, with digits alone, match a contact. Any other number
                // gets an empty cursor.
                if (uri.getLastPathSegment().equals("5550100"))
                    c.addRow(new Object[]{"Ann", 7});
                if (uri.getLastPathSegment().equals("5550300"))
                    c.addRow(new Object[]{"Cid", 8});
                return c;
            }
            // like a database cursor, it can't be moved once closed
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO,
                    ContactsContract.Data.PHOTO_ID}) {
                // Moving a closed cursor throws here, so a helper that reads photo rows after
                // closing the cursor fails the test instead of reading data.
                @Override
                public boolean onMove(int oldPosition, int newPosition) {
                    if (isClosed())
                        throw new IllegalStateException("cursor closed");
                    return true;
                }
            };
            // For photo id 8, bytes that are not an image come first, ahead of the row with a null
            // photo that every photo query ends with. This exercises the path where a decode
            // fails.
            if (selection.endsWith(" 8"))
                c.addRow(new Object[]{new byte[]{1, 2, 3}, 8}); // not an image
            c.addRow(new Object[]{null, 7});
            return c;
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

    @Before
    public void registerContacts() {
        // The provider is registered under ContactsContract.AUTHORITY, so every contacts URI the
        // helper queries resolves to it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void contactsAreLookedUp() {
        ContactsHelper helper = new ContactsHelper(RuntimeEnvironment.getApplication());
        // Dashes are dropped ("555-0100" becomes "5550100"), while "(555) 0300" comes through
        // unchanged. The contact with HAS_PHONE_NUMBER "0" adds nothing, and the order follows the
        // contact rows.
        assertEquals(Arrays.asList("5550100", "5550101", "(555) 0300"), helper.getPhoneNumberList());

        // The first contact's photo row holds null bytes, so the map has a name but a null photo.
        Map<String, Object> ann = ContactsHelper.getContactInfoByPhoneNumber(RuntimeEnvironment.getApplication(), "5550100");
        assertEquals("Ann", ann.get("name"));
        assertNull(ann.get("photo"));
        // a photo that can't be decoded: the search goes on to the next row
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Map<String, Object> cid = ContactsHelper.getContactInfoByPhoneNumber(RuntimeEnvironment.getApplication(), "5550300");
        assertEquals("Cid", cid.get("name"));
        assertNull(cid.get("photo"));
        // An unknown number gives an empty map rather than null.
        assertTrue(ContactsHelper.getContactInfoByPhoneNumber(RuntimeEnvironment.getApplication(), "5559999").isEmpty());
        // With a null context, the number list is null.
        assertNull(new ContactsHelper(null).getPhoneNumberList());
    }
}
