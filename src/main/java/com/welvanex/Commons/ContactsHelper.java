/*
 * Reads the device's contacts through the ContentResolver. One path lists every phone number of
 * every contact that has one. The other looks up a single number and returns the matching
 * contact's display name and photo. Each cursor opened here is closed before its method returns
 * normally. The instance method needs the context passed to the constructor; the static lookup
 * takes its context as an argument.
 */
package com.welvanex.Commons;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsHelper {

	Context mContext;
	private static final String TAG = ContactsHelper.class.getSimpleName();

	public ContactsHelper(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Walks every contact row and, for each contact marked as having numbers, runs a second query
	 * for its phone rows, so the result is a flat list in cursor order.
	 */
	public List<String> getPhoneNumberList() {

		List <String> phoneNumberList = new ArrayList<String>();

		// With no context this returns null rather than an empty list, so callers must check for
		// both.
		if (mContext == null) {
			Log.w(TAG, "context null");
			return null;
		}
		ContentResolver cr = mContext.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);

		// An empty contacts table skips the loop and returns an empty list.
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {

				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// HAS_PHONE_NUMBER is read as a string and parsed; contacts where it is 0 are
				// skipped by the continue below.
				if (Integer
						.parseInt(cur
								.getString(cur
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

					// the phone numbers are queried below

				} else {
					continue;
				}

				String phoneNo = null;
				// Selection is built by concatenating the contact id, so every phone row of that
				// contact is returned; a contact with three numbers adds three entries.
				Cursor pCur = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + id, null, null);

				while (pCur.moveToNext()) {
					phoneNo = pCur
							.getString(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Only hyphens are removed, so "12-34-56" becomes "123456" while spaces and
					// brackets stay; identical numbers from different contacts both remain in the
					// list.
					phoneNo = phoneNo.replaceAll("-", "");
					phoneNumberList.add(phoneNo);
				}
				pCur.close();
			}
		}
		cur.close();
		Log.i(TAG, "phoneNumberList="+phoneNumberList.toString());
		return phoneNumberList;
	}

	/**
	 * Returns an empty map when the number matches no contact; otherwise the map has "name" and
	 * "photo", where "photo" may be null.
	 */
	public static Map<String, Object> getContactInfoByPhoneNumber(Context mContext, String phoneNumber) {
		
		ContentResolver cResolver  = mContext.getContentResolver();
		// The number is URI-encoded before being appended, so characters such as "+" or spaces
		// reach PhoneLookup intact.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor pCur = cResolver.query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_ID}, null, null, null);
		
		Map<String, Object> resultsMap = new HashMap<String, Object>();

		if (pCur.moveToFirst()) {
			String displayName = pCur.getString(pCur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			long photoId = pCur.getLong(pCur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID));
			// The lookup cursor is closed here, before the photo query, since only the first
			// matching contact is used.
			pCur.close();
			resultsMap.put("name", displayName);
			// Photo rows are selected by the PHOTO_ID taken from the lookup row; several rows may
			// share it, hence the loop below.
			Cursor cursor = cResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO, ContactsContract.Data.PHOTO_ID}, ContactsContract.Data.PHOTO_ID + " = " + photoId, null, null);
			
			Bitmap bm = null;
			if (cursor.moveToFirst()) {
				do {
					// A row whose blob cannot be turned into a stream throws NullPointerException;
					// the empty catch leaves bm unchanged so the next row is tried.
					try {
						byte[] photoBuffer = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
						bm = BitmapFactory.decodeStream(new ByteArrayInputStream(photoBuffer));
					} catch (NullPointerException e) {}
					
					// Stops at the first row that decodes; with three rows where only the second
					// decodes, the loop ends after the second and bm holds that image.
					if (bm != null || cursor.isLast()) {
						break;
					}
					
				} while (cursor.moveToNext());
			}
			cursor.close();
			resultsMap.put("photo", bm);
		} else {
			pCur.close();
		}
		return resultsMap;
	}
}
