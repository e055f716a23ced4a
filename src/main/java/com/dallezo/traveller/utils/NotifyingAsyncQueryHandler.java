/*
 * Runs ContentResolver queries, inserts, updates and deletes through AsyncQueryHandler's worker
 * thread. Query and update completions are reported to a listener held only through a
 * WeakReference, so the handler does not keep the listener alive. Every start helper passes token
 * -1 and a null cookie, so the listener cannot tell operations apart by token. Insert and delete
 * completions reach no listener, because only the query and update callbacks are overridden.
 */
package com.dallezo.traveller.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Modified {@link android.content.AsyncQueryHandler} that keep a {@link WeakReference}
 * to a given {@link AsyncQueryListener} to return results to.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {

    /**
     * Interface to listen for completed query operations.
     */
    public interface AsyncQueryListener {
        void onQueryResult(int token, Object cookie, Cursor cursor);
    }

    private WeakReference<AsyncQueryListener> listenerRef;

    public NotifyingAsyncQueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
        super(resolver);
        setListener(listener);
    }


    public void setListener(AsyncQueryListener listener) {
        listenerRef = new WeakReference<AsyncQueryListener>(listener);
    }

    public void startQueryWith(Uri uri,
                               String[] projection, String selection,
                               String[] selectionArgs, String orderBy) {
        int token = -1;
        startQuery(token, null, uri, projection, selection,
                selectionArgs, orderBy);
    }

    public void startUpdateValues(Uri uri, ContentValues values) {
        int token = -1;
        startUpdate(token, null, uri, values, null, null);
    }

    public void startUpdateWithSelection(Uri uri, ContentValues values, String selection, String[] selectionArgs
    ) {
        int token = -1;
        startUpdate(token, null, uri, values, selection, selectionArgs);
    }

    public void startInsertValues(Uri uri, ContentValues values) {
        int token = -1;
        startInsert(token, null, uri, values);
    }

    public void startDeleteUri(Uri uri) {
        int token = -1;
        startDelete(token, null, uri, null, null);
    }


    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // If the listener was collected or never set, no one else would close the cursor, so it is
        // closed here. When a listener receives the cursor, that listener must close it.
        AsyncQueryListener listener = listenerRef == null ? null : listenerRef.get();

        if (listener != null) {
            listener.onQueryResult(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        AsyncQueryListener listener = listenerRef == null ? null : listenerRef.get();

        if (listener != null) {
            // The updated row count in result is dropped; the listener gets the same callback as
            // for a query, with a null cursor.
            listener.onQueryResult(token, cookie, null);
        }
    }
}
