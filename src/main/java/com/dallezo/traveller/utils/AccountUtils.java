/*
 * Loads the email addresses and names stored in the device's own contact profile, when
 * READ_CONTACTS is granted. UserProfile.loadProfile runs one query over the profile's data rows
 * and sorts each row by its MIME type into the emails or names list, noting the primary address.
 * The getters then read from those lists.
 */
package com.dallezo.traveller.utils;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device owner's profile, so the login and sign-up forms can be filled in.
 */
public final class AccountUtils {

    /**
     * No instances; only the nested class and its static loader are used.
     */
    private AccountUtils() {
    }

    /**
     * Emails and names of the "Me" contact. Both lists are empty without READ_CONTACTS or without
     * a profile.
     */
    public static class UserProfile {

        private final List<String> emails = new ArrayList<>();
        private final List<String> names = new ArrayList<>();
        private String primaryEmail;

        public static UserProfile loadProfile(Context context) {
            UserProfile profile = new UserProfile();
            // Without the permission, the empty profile is returned before any query, so
            // getPrimaryEmail gives null and getExtras an empty list.
            if (!UtilFunctions.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
                return profile;
            }
            Uri dataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                    ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
            String[] projection = {
                    ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME};
            Cursor cursor = context.getContentResolver().query(dataUri, projection, null, null, null);
            if (cursor == null) {
                return profile;
            }
            try {
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection order: 0 is the MIME type, 1 the
                    // address, 2 the primary flag and 3 the display name.
                    String mimeType = cursor.getString(0);
                    if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        String email = cursor.getString(1);
                        if (!TextUtils.isEmpty(email)) {
                            profile.emails.add(email);
                            // If several addresses are flagged primary, the last one read wins.
                            if (cursor.getInt(2) > 0) {
                                profile.primaryEmail = email;
                            }
                        }
                    } else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        String name = cursor.getString(3);
                        if (!TextUtils.isEmpty(name)) {
                            profile.names.add(name);
                        }
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
            return profile;
        }

        /**
         * The primary email, else the first one; null without any.
         */
        public String getPrimaryEmail() {
            return primaryEmail != null ? primaryEmail : (emails.isEmpty() ? null : emails.get(0));
        }

        /**
         * The profile's names, most complete first as the profile lists them.
         */
        public List<String> getExtras() {
            // Callers get the profile's own list, not a copy.
            return names;
        }
    }
}
