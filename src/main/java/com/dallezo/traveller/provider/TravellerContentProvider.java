/*
 * Exposes the app's local SQLite tables through Android content URIs under one authority, mapping
 * each path to a numeric code with a static UriMatcher. Query, update and delete turn the URI into
 * a SelectionBuilder that names the table and, for item URIs, adds an id condition, then apply the
 * caller's own selection; insert writes straight into the matched table. Every database call runs
 * under a read-write lock so the helper cannot be swapped while it is in use: ordinary calls share
 * the read lock, while clearing the database and batches take the write lock. After a change,
 * observers of the URI are notified unless TravellerContract reports the URI as silent.
 */
package com.dallezo.traveller.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.SelectionBuilder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import unnamed.BuildFlags;
import unnamed.TravellerContract;
import unnamed.TravellerContract.CommentsContract;
import unnamed.TravellerContract.DownloadsContract;
import unnamed.TravellerContract.LocalEventsContract;
import unnamed.TravellerContract.NotificationsContract;
import unnamed.TravellerContract.RecentSearchContract;
import unnamed.TravellerContract.WishlistDestinationContract;
import unnamed.TravellerContract.WishlistPackageContract;
import unnamed.TravellerDatabaseHelper;

/**
 * Each table has a directory code for the whole table and an item code for one row, for example
 * 109 and 110 for Wishlist_Destination. getType, insert and both selection builders switch on
 * these same numbers, so a new table needs a case in each of them.
 */
public class TravellerContentProvider extends ContentProvider {

    /**
     * Reassigned only inside resetDatabase under the write lock, so it must be read only while
     * holding one of the locks; otherwise a call could reach a helper that has just been closed.
     */
    private TravellerDatabaseHelper dbHelper;
    // Guards dbHelper: calls that use the database hold the read lock, replacing it takes the write lock.
    private final ReentrantReadWriteLock dbLock = new ReentrantReadWriteLock();
    /**
     * Built once when the class loads and shared by every instance and thread; after that the
     * methods only call match on it.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        // URIs that fit no pattern, including the bare authority, match as NO_MATCH (-1) and fall
        // to the default branch of each switch, which throws.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.dallezo.traveller.database";

        // comments
        matcher.addURI(authority, "Comments", 101);
        // The * wildcard matches exactly one path segment of any text, so .../Comments/abc gives
        // 102, while .../Comments/abc/def matches no pattern.
        matcher.addURI(authority, "Comments/*", 102);

        //Travelers detail on package details
        matcher.addURI(authority, "TravelersDetail", 105);
        matcher.addURI(authority, "TravelersDetail/*", 106);

        //Notifications
        matcher.addURI(authority, "Notifications", 107);
        matcher.addURI(authority, "Notifications/*", 108);
        //Wishlist_Destination
        matcher.addURI(authority, "Wishlist_Destination", 109);
        matcher.addURI(authority, "Wishlist_Destination/*", 110);
        //Wishlist_Package
        matcher.addURI(authority, "Wishlist_Package", 111);
        matcher.addURI(authority, "Wishlist_Package/*", 112);
        //Recent_Search
        matcher.addURI(authority, "Recent_Search", 113);
        matcher.addURI(authority, "Recent_Search/*", 114);
        //Local_Events
        matcher.addURI(authority, "Local_Events", 115);
        matcher.addURI(authority, "Local_Events/*", 116);
        //Downloads
        matcher.addURI(authority, "Downloads", 117);
        matcher.addURI(authority, "Downloads/*", 118);
        return matcher;
    }

    // Initialize the database helper
    @Override
    public boolean onCreate() {
        // Returning true tells Android the provider started; this helper stays in use until
        // resetDatabase replaces it.
        dbHelper = new TravellerDatabaseHelper(getContext());
        return true;
    }

    /**
     * Closes and deletes the database, then opens a fresh helper so it gets recreated.
     */
    private void resetDatabase() {
        // The write lock waits until every query, insert, update and delete holding the read lock
        // has released it, so no call is still using the helper that gets closed. A thread already
        // holding only the read lock cannot take this lock, because read locks are not upgraded.
        dbLock.writeLock().lock();
        try {
            // Closing comes before deleting so the old helper stops using the file; the new helper
            // is created last, so calls after the lock is released reach a fresh database.
            dbHelper.close();
            TravellerDatabaseHelper.deleteDatabase(getContext());
            dbHelper = new TravellerDatabaseHelper(getContext());
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    // get the mime type

    @Override
    public String getType(Uri uri) {
        // Directory codes return a vnd.android.cursor.dir type and item codes the matching
        // vnd.android.cursor.item type, following Android's convention for many rows versus one
        // row.
        final int match = sUriMatcher.match(uri);
        switch (match) {

            case 101: {
                return "vnd.android.cursor.dir/vnd.traveller.comment";
            }
            case 102: {
                return "vnd.android.cursor.item/vnd.traveller.comment";
            }
            case 107: {
                return "vnd.android.cursor.dir/vnd.notification";
            }
            case 108: {
                return "vnd.android.cursor.item/vnd.notification.item";
            }
            case 109: {
                return "vnd.android.cursor.dir/vnd.wishlistdest";
            }
            case 110: {
                return "vnd.android.cursor.item/vnd.wishlistdest.item";
            }
            case 111: {
                return "vnd.android.cursor.dir/vnd.wishlistpackage";
            }
            case 112: {
                return "vnd.android.cursor.item/vnd.wishlistpackage.item";
            }
            case 113: {
                return "vnd.android.cursor.dir/vnd.traveller.recentsearch";
            }
            case 114: {
                return "vnd.android.cursor.item/vnd.traveller.recentsearch";
            }
            case 115: {
                return "vnd.android.cursor.dir/vnd.traveller.localevents";
            }
            case 116: {
                return "vnd.android.cursor.item/vnd.traveller.localevents";
            }
            case 117: {
                return "vnd.android.cursor.dir/vnd.downloads";
            }
            case 118: {
                return "vnd.android.cursor.item/vnd.downloads.item";
            }

            // Any code without a case here, including the unmatched -1, ends in this exception,
            // which reaches the caller of getType.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Perform a database query by URI.
     */

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the read lock is taken, so queries can run alongside inserts, updates and deletes;
        // only resetDatabase and applyBatch shut them out.
        dbLock.readLock().lock();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            final int match = sUriMatcher.match(uri);

            if(BuildFlags.DEBUG)
                LogUtils.verbose("TravellerProvider", "uri=" + uri + " match=" + match + " proj=" + Arrays.toString(
                        projection) + " selection=" + selection + " args=" + Arrays.toString(selectionArgs) + ")");

            //returns the appropriate SELECTION AND tableNAME TO THE CALLING METHOD
            SelectionBuilder builder =(buildSelection(uri, match));

            // Any non-empty value of the distinct query parameter, such as ?distinct=1, turns on
            // distinct rows; an absent or empty parameter leaves it off.
            boolean distinct = !TextUtils.isEmpty(uri.getQueryParameter("distinct"));

            // buildSelection supplies the table and any id condition from the URI, and where then
            // adds the caller's selection and arguments before the query runs on db.
            Cursor cursor = builder
                    .where(selection, selectionArgs)
                    .query(db, distinct, projection, sortOrder, null);
            // The rows are read here, while the database cannot be replaced.
            cursor.getCount();
            Context context = getContext();
            if (null != context) {
                // Registering the request URI lets this cursor's observers hear the notifyChange
                // calls that insert, update and delete send for the same URI.
                cursor.setNotificationUri(context.getContentResolver(), uri);
            }
            return cursor;
        } finally {
            dbLock.readLock().unlock();
        }
    }

    /**
     * Insert into db by URI
     *
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LogUtils.debug("TravellerProvider", "insert(uri=" + uri + ", values=" + values.toString() + ")");

        dbLock.readLock().lock();
        try {
            // The read lock only keeps the helper from being replaced; it does not stop other
            // inserts, updates or deletes from running at the same time.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case 101: {
                    // The instrumented insertOrThrow throws when the row cannot be written, so on
                    // failure no notification is sent and no URI is returned; the row id it would
                    // return is not used.
                    SQLiteInstrumentation.insertOrThrow(db, "Comments", null, values);
                    if (!TravellerContract.isSilent(uri)) {
                        // Comment observers get the commented object's id in the URI:
                        // commentable_id 7 gives .../Comments?objId=7, so a screen can tell which
                        // object's comments changed.
                        notifyUriChanged(uri.buildUpon()
                                .appendQueryParameter("objId", String.valueOf(values.getAsInteger("commentable_id")))
                                .build());
                    }
                    // The returned item URI takes its last segment from the _id the caller put in
                    // values, not from the row id SQLite assigned.
                    return CommentsContract.buildUri(values.getAsString("_id"));
                }
                case 107: {

                    SQLiteInstrumentation.insertOrThrow(db, "Notifications", null, values);
                    if (!TravellerContract.isSilent(uri)) {
                        notifyUriChanged(uri);
                    }
                    return NotificationsContract.buildUri(values.getAsString("_id"));
                }
                case 109:{

                    SQLiteInstrumentation.insertOrThrow(db, "Wishlist_Destination", null, values);
                    if (!TravellerContract.isSilent(uri)) {
                        notifyUriChanged(uri);
                    }
                    return WishlistDestinationContract.buildUri(values.getAsString("_id"));
                }
                case 111:{

                    SQLiteInstrumentation.insertOrThrow(db, "Wishlist_Package", null, values);
                    if (!TravellerContract.isSilent(uri)) {
                        notifyUriChanged(uri);
                    }
                    return WishlistPackageContract.buildUri(values.getAsString("_id"));
                }
                case 113:{

                    SQLiteInstrumentation.insertOrThrow(db, "Recent_Search", null, values);
                    if (!TravellerContract.isSilent(uri)) {
                        notifyUriChanged(uri);
                    }
                    // Recent searches and local events are keyed by other columns, id and
                    // event_id, so their returned URIs are built from those values instead of _id.
                    return RecentSearchContract.buildUri(values.getAsString("id"));
                }
                case 115:{

                    SQLiteInstrumentation.insertOrThrow(db, "Local_Events", null, values);
                    if (!TravellerContract.isSilent(uri)) {
                        notifyUriChanged(uri);
                    }
                    return LocalEventsContract.buildUri(values.getAsString("event_id"));
                }
                case 117:{

                    SQLiteInstrumentation.insertOrThrow(db, "Downloads", null, values);
                    if (!TravellerContract.isSilent(uri)) {
                        notifyUriChanged(uri);
                    }
                    return DownloadsContract.buildUri(values.getAsString("_id"));
                }
                default: {
                    throw new UnsupportedOperationException("Unknown insert uri: " + uri);
                }
            }
        } finally {
            dbLock.readLock().unlock();
        }
    }

    /**
     * Update local database by URI
     *
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if(BuildFlags.DEBUG) LogUtils.debug("TravellerProvider", "update(uri=" + uri + ", values=" + values.toString() + ")");
        // Declared outside the try because it is still needed after the lock is released.
        int count;
        dbLock.readLock().lock();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // An unknown URI makes buildSelectionForUri throw before anything is written, still
            // inside the try, so the lock is released.
            SelectionBuilder builder = buildSelectionForUri(uri);
            count = builder.where(selection, selectionArgs)
                    .update(db, values);
        } finally {
            dbLock.readLock().unlock();
        }
        //if flag is not defined in the URI
        // and the count is greater than 0
        // notify the content observer

        if (!TravellerContract.isSilent(uri) && count > 0) {
            //comment uris carry the commented object's id for their observers
            switch (sUriMatcher.match(uri)) {
                // Both comment codes, directory and item, fall through to the same rewrite, giving
                // the notified URI the objId parameter taken from commentable_id in values.
                case 102:
                case 101: {

                    uri = uri.buildUpon()
                        .appendQueryParameter("objId", String.valueOf(values.getAsInteger("commentable_id")))
                        .build();
            }

            }
            // Notification runs after the lock is released and only when at least one row changed,
            // so an update that matches nothing wakes no observers.
            notifyUriChanged(uri);
        }
        return count;
    }

    /**
     * Delete data in the local database by URI
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        if(BuildFlags.DEBUG) LogUtils.debug("TravellerProvider", "delete(uri=" + uri);
        // equals compares the whole URI, so only the exact clear URI resets the database; every
        // other URI goes through the per-table delete below.
        if (uri.equals(TravellerContract.CLEAR_URI)) {
            // if URI is "clear" - entire database is cleared of all data
            resetDatabase();
            // notify
            if (!TravellerContract.isSilent(uri)) {
                notifyUriChanged(uri);
            }
            // The reset returns a fixed 1 rather than a count of deleted rows.
            return 1;
        } else {
            int deleted;
            dbLock.readLock().lock();
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                SelectionBuilder builder = buildSelectionForUri(uri);
                // For an item URI the delete is limited to the id from its last segment; for a
                // directory URI only the caller's selection narrows it.
                deleted = builder.where(selection, selectionArgs)
                        .delete(db);
            } finally {
                dbLock.readLock().unlock();
            }
            // As in update, observers hear of the delete only when rows were removed and the URI
            // is not silent, and only after the lock is released.
            if (!TravellerContract.isSilent(uri) && deleted > 0) {
                notifyUriChanged(uri);
            }
            return deleted;
        }
    }

    /**
     * Notify registered observers of changes to the content at specified URI.
     */
    private void notifyUriChanged(Uri uri) {
        // Passing null as the observer means no registered observer is left out of the
        // notification.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Applies the given set of {@link ContentProviderOperation} objects.  All
     * operations will be performed within a single database transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The write lock is held so that a clear uri inside the batch can still replace the helper.
        dbLock.writeLock().lock();
        try {
            // Each operation's apply calls back into this provider's insert, update or delete,
            // which take the read lock; the thread holding the write lock is allowed to acquire
            // it, so the batch does not block itself.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                final int numOperations = operations.size();
                final ContentProviderResult[] results = new ContentProviderResult[numOperations];
                for (int i = 0; i < numOperations; i++) {
                    // Passing results and i lets an operation use back-references to values
                    // produced by earlier operations in the same batch.
                    results[i] = operations.get(i).apply(this, results, i);
                }
                // Reached only if every operation succeeded; an exception skips it, and
                // endTransaction then rolls back all the operations of the batch.
                db.setTransactionSuccessful();
                return results;
            } finally {
                db.endTransaction();
            }
        } finally {
            dbLock.writeLock().unlock();
        }
    }

    /**
     * Build a {@link SelectionBuilder} to match the requested
     * {@link Uri}. This is only used by {@link #update} and
     * {@link #delete}, where selection is built based on the
     * entire contents of a {@link Uri}.
     * <p>
     * Update/delete uri(s) can have two forms:
     * <ol>
     *     <li>item uri: <br/>the row id is taken from the last path segment</li>
     *     <li>directory uri: <br/>the whole table, narrowed only by the passed selection.</li>
     * </ol>
     * @param uri query URI
     * @return the SelectionBuilder for this uri
     */
    private SelectionBuilder buildSelectionForUri(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        // Item URIs get their row condition here: .../Wishlist_Package/42 gives table
        // Wishlist_Package with id=? bound to 42. Notifications, wishlists and recent searches
        // match on id, comments and downloads on _id, and local events on event_id.
        switch (match) {
            case 101: {
                return builder.table("Comments");
            }
            case 102: {
                final String commentId = CommentsContract.getId(uri);
                return builder.table("Comments")
                        .where("_id=?", commentId);
            }
            case 107: {
                return builder.table("Notifications");
            }
            case 108: {
                final String notificationId = NotificationsContract.getId(uri);
                return builder.table("Notifications").
                        where("id=?", notificationId);
            }
            case 109:{
                return builder.table("Wishlist_Destination");
            }
            case 110:{
                final String wishlistDestinationId = WishlistDestinationContract.getId(uri);
                return builder.table("Wishlist_Destination").where("id=?", wishlistDestinationId);
            }
            case 111:{
                return builder.table("Wishlist_Package");
            }
            case 112:{
                final String wishlistPackageId = WishlistPackageContract.getId(uri);
                return builder.table("Wishlist_Package").where("id=?", wishlistPackageId);
            }
            case 113:{
                return builder.table("Recent_Search");
            }
            case 114:{
                final String searchId = RecentSearchContract.getId(uri);
                return builder.table("Recent_Search").where("id=?", searchId);
            }
            case 115:{
                return builder.table("Local_Events");
            }
            case 116:{
                final String eventId = LocalEventsContract.getId(uri);
                return builder.table("Local_Events").where("event_id=?", eventId);
            }
            case 117:{
                return builder.table("Downloads");
            }
            case 118:{
                final String downloadId = DownloadsContract.getId(uri);
                return builder.table("Downloads").where("_id=?", downloadId);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
            }
        }
    }

    /**
     * Build a simple {@link SelectionBuilder} to match the requested
     * {@link Uri}. This is used by {@link #query}.
     */
    private SelectionBuilder buildSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        // query passes the code it already matched, so the URI is not matched a second time; the
        // cases mirror buildSelectionForUri, and both must change together.
        switch (match) {
            case 101: {
                return builder.table("Comments");
            }
            case 102: {
                final String headerId = CommentsContract.getId(uri);
                return builder.table("Comments")
                        .where("_id=?", headerId);
            }
            case 107: {
                return builder.table("Notifications");
            }
            case 108: {
                final String notificationId = NotificationsContract.getId(uri);
                return builder.table("Notifications").
                        where("id=?", notificationId);
            }
            case 109:{
                return builder.table("Wishlist_Destination");
            }
            case 110:{
                final String wishlistDestinationId = WishlistDestinationContract.getId(uri);
                return builder.table("Wishlist_Destination").where("id=?", wishlistDestinationId);
            }
            case 111:{
                return builder.table("Wishlist_Package");
            }
            case 112:{
                final String wishlistPackageId = WishlistPackageContract.getId(uri);
                return builder.table("Wishlist_Package").where("id=?", wishlistPackageId);
            }
            case 113:{
                return builder.table("Recent_Search");
            }
            case 114:{
                final String searchId = RecentSearchContract.getId(uri);
                return builder.table("Recent_Search").where("id=?", searchId);
            }
            case 115:{
                return builder.table("Local_Events");
            }
            case 116:{
                final String eventId = LocalEventsContract.getId(uri);
                return builder.table("Local_Events").where("event_id=?", eventId);
            }
            case 117:{
                return builder.table("Downloads");
            }
            case 118:{
                final String downloadId = DownloadsContract.getId(uri);
                return builder.table("Downloads").where("_id=?", downloadId);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // No code has a case, so every file request ends in UnsupportedOperationException and
        // never returns a descriptor.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }
}
