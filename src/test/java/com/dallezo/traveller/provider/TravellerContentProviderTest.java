/*
 * Exercises the app's content provider through the application's ContentResolver under
 * Robolectric. Rows are inserted, queried, updated and deleted through table and item uris,
 * batches are applied, the clear uri is deleted, and change notifications are observed. Each test
 * asserts exact lists of stored messages, so it expects the tables to hold only the rows that test
 * inserts. The helpers build the ContentValues for notification and search rows and read the
 * message column back sorted by _id, which the assertions expect to follow insertion order.
 */
package com.dallezo.traveller.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.TravellerContract;
import unnamed.TravellerContract.CommentsContract;
import unnamed.TravellerContract.LocalEventsContract;
import unnamed.TravellerContract.NotificationsContract;
import unnamed.TravellerContract.RecentSearchContract;
import unnamed.TravellerContract.WishlistDestinationContract;

@RunWith(RobolectricTestRunner.class)
public class TravellerContentProviderTest {

    /**
     * Taken from the application Robolectric creates for the test; the helper methods query
     * through this same resolver.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** The inbox as its screens use it: stored rows are listed, one is marked read, then removed. */
    @Test
    public void storesListsUpdatesAndDeletesRows() {
        // Rows get only id and message, so is_unread is left to the table; the unread filter below
        // relies on it starting as 1.
        resolver.insert(NotificationsContract.CONTENT_URI, notification(11, "Your quote is ready"));
        resolver.insert(NotificationsContract.CONTENT_URI, notification(12, "Pay by Friday"));

        assertEquals(list("Your quote is ready", "Pay by Friday"), messages(NotificationsContract.CONTENT_URI, null));

        ContentValues read = new ContentValues();
        read.put("is_unread", 0);
        // The item uri carries the notification's id, 12, not the provider's _id, so this touches
        // the second row; the count of 1 shows that exactly one row matched.
        assertEquals(1, resolver.update(NotificationsContract.buildUri("12"), read, null, null));
        // Only row 11 is still unread once row 12 is set to 0, so the selection leaves one
        // message.
        assertEquals(list("Your quote is ready"), messages(NotificationsContract.CONTENT_URI, "is_unread=1"));

        // Deleting by item uri removes row 11 alone; row 12 survives with is_unread 0, and the
        // unfiltered query still lists it.
        assertEquals(1, resolver.delete(NotificationsContract.buildUri("11"), null, null));
        assertEquals(list("Pay by Friday"), messages(NotificationsContract.CONTENT_URI, null));
    }

    /** Each table's item uri picks its row by that table's own key column; other paths are refused. */
    @Test
    public void itemUrisMatchTheirTablesKeyColumn() {
        ContentValues event = new ContentValues();
        event.put("event_id", "trip-101-day-1");
        event.put("name", "Day 1");
        // Insert answers with an item uri built from event_id, the local events key, rather than
        // from a numeric row id.
        Uri eventUri = resolver.insert(LocalEventsContract.CONTENT_URI, event);
        assertEquals(LocalEventsContract.buildUri("trip-101-day-1"), eventUri);
        // Querying that returned uri with a one-column projection reads the row back, so the uri
        // that insert gives is one that query accepts.
        try (Cursor cursor = resolver.query(eventUri, new String[]{"name"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Day 1", cursor.getString(0));
        }
        // An item uri maps to the cursor.item MIME type and the table uri maps to cursor.dir, both
        // with the localevents subtype.
        assertEquals("vnd.android.cursor.item/vnd.traveller.localevents", resolver.getType(eventUri));
        assertEquals("vnd.android.cursor.dir/vnd.traveller.localevents", resolver.getType(LocalEventsContract.CONTENT_URI));

        // An extra segment after the key matches no pattern, and the provider throws
        // UnsupportedOperationException instead of returning an empty cursor.
        Uri deeper = eventUri.buildUpon().appendPath("more").build();
        try {
            resolver.query(deeper, null, null, null, null);
            fail("a path below an item uri is not served");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Trips is not a table the provider knows, and delete on it throws the same exception
            // as the bad query.
            resolver.delete(TravellerContract.BASE_CONTENT_URI.buildUpon().appendPath("Trips").build(), null, null);
            fail("an unknown table is not served");
        } catch (UnsupportedOperationException expected) {
        }
    }

    /** A row with the key of a stored one replaces it; Recent_Search keys on id and type together. */
    @Test
    public void sameKeyReplacesTheStoredRow() {
        resolver.insert(NotificationsContract.CONTENT_URI, notification(11, "Your quote is ready"));
        // The same id 11 a second time replaces the stored row instead of adding one, so only the
        // later message remains.
        resolver.insert(NotificationsContract.CONTENT_URI, notification(11, "Your quote was revised"));
        assertEquals(list("Your quote was revised"), messages(NotificationsContract.CONTENT_URI, null));

        resolver.insert(RecentSearchContract.CONTENT_URI, search(7, "destination", "Goa"));
        // The same id 7 with a different type is a separate row.
        resolver.insert(RecentSearchContract.CONTENT_URI, search(7, "theme", "Beaches"));
        // Id 7 with type destination again replaces only the first search.
        resolver.insert(RecentSearchContract.CONTENT_URI, search(7, "destination", "Goa, India"));
        List<String> searches = new ArrayList<>();
        // Sorting by type puts destination before theme, which gives Goa, India then Beaches; the
        // replaced Goa row is gone.
        try (Cursor cursor = resolver.query(RecentSearchContract.CONTENT_URI, new String[]{"json"}, null, null, "type")) {
            while (cursor.moveToNext()) {
                searches.add(cursor.getString(0));
            }
        }
        assertEquals(list("Goa, India", "Beaches"), searches);
    }

    /** A batch is one transaction: when one operation fails, none of the earlier ones stays. */
    @Test
    public void failedBatchLeavesNothing() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // The first operation is valid on its own, while the second inserts on an item uri, which
        // the provider refuses.
        batch.add(ContentProviderOperation.newInsert(NotificationsContract.CONTENT_URI)
                .withValues(notification(11, "Your quote is ready")).build());
        batch.add(ContentProviderOperation.newInsert(NotificationsContract.buildUri("11"))
                .withValues(notification(12, "Pay by Friday")).build());
        try {
            // The refusal comes out of applyBatch as the provider's UnsupportedOperationException.
            resolver.applyBatch(TravellerContract.AUTHORITY, batch);
            fail("an insert on an item uri is refused");
        } catch (UnsupportedOperationException expected) {
        }
        // The list is empty because the first insert, already applied within the batch, was rolled
        // back with it.
        assertEquals(list(), messages(NotificationsContract.CONTENT_URI, null));

        // Removing index 1, the refused operation, leaves the valid insert, which now commits.
        batch.remove(1);
        resolver.applyBatch(TravellerContract.AUTHORITY, batch);
        assertEquals(list("Your quote is ready"), messages(NotificationsContract.CONTENT_URI, null));
    }

    /** Deleting CLEAR_URI (sign-out) empties every table, and the store goes on working after it. */
    @Test
    public void clearUriResetsTheStore() {
        resolver.insert(NotificationsContract.CONTENT_URI, notification(11, "Your quote is ready"));
        ContentValues wish = new ContentValues();
        wish.put("id", 3);
        wish.put("json", "{\"id\":3}");
        resolver.insert(WishlistDestinationContract.CONTENT_URI, wish);

        // Two rows in two tables were stored, yet the delete reports 1, so this count is not the
        // number of rows removed.
        assertEquals(1, resolver.delete(TravellerContract.CLEAR_URI, null, null));

        assertEquals(list(), messages(NotificationsContract.CONTENT_URI, null));
        // The wishlist table is emptied as well, not only notifications.
        try (Cursor cursor = resolver.query(WishlistDestinationContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        // An insert after clearing still succeeds, so clearing leaves the tables usable.
        resolver.insert(NotificationsContract.CONTENT_URI, notification(12, "Pay by Friday"));
        assertEquals(list("Pay by Friday"), messages(NotificationsContract.CONTENT_URI, null));
    }

    /** Comment observers learn which quote changed; a silent uri tells no one. */
    @Test
    public void changesNotifyObserversUnlessSilent() {
        final List<Uri> changes = new ArrayList<>();
        // Registered on the base uri with descendants included, so a change to any table's uri
        // reaches it; with a null Handler, onChange runs on the thread that dispatches the change.
        resolver.registerContentObserver(TravellerContract.BASE_CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        ContentValues comment = new ContentValues();
        comment.put("commentText", "Is breakfast included?");
        comment.put("commentable_id", 1001);
        // The comment's commentable_id, 1001, is what the notified uri carries as its objId
        // parameter.
        resolver.insert(CommentsContract.CONTENT_URI, comment);
        // With silent=true on the insert uri, the row is stored but no change is notified.
        resolver.insert(NotificationsContract.CONTENT_URI.buildUpon().appendQueryParameter("silent", "true").build(),
                notification(11, "Your quote is ready"));
        // Runs whatever is queued on the main looper, so any notification sent has arrived before
        // counting.
        ShadowLooper.idleMainLooper();

        // The one change is the comment insert's; the silent notification insert added none.
        assertEquals(1, changes.size());
        assertEquals("1001", changes.get(0).getQueryParameter("objId"));
        // The silent insert was still stored.
        assertFalse(messages(NotificationsContract.CONTENT_URI, null).isEmpty());
    }

    /**
     * Notification rows are keyed by id, which is what item uris and replacement match on.
     */
    private static ContentValues notification(long id, String message) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("message", message);
        return values;
    }

    private static ContentValues search(int id, String type, String json) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type);
        values.put("json", json);
        return values;
    }

    /**
     * Sorting by _id returns rows in the order the provider assigned _id; a null selection takes
     * all rows.
     */
    private List<String> messages(Uri uri, String selection) {
        List<String> messages = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, new String[]{"message"}, selection, null, "_id")) {
            while (cursor.moveToNext()) {
                messages.add(cursor.getString(0));
            }
        }
        return messages;
    }

    /**
     * No arguments give an empty list, which assertEquals compares element by element with the
     * message lists.
     */
    private static List<String> list(String... values) {
        List<String> list = new ArrayList<>();
        for (String value : values) {
            list.add(value);
        }
        return list;
    }
}
