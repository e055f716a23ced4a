package unnamed;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.ui.EditMessageFragment;
import com.dallezo.traveller.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.HttpException;

/**
 * Syncs the chat comments of the Comments table with the API. Every run first sends the comments
 * the user wrote that have not reached the server (their attachment uploaded, or saved while the
 * agent was away); a run asked for with EXTRA_SYNC_GET_COMMENT then stores the quote's comments
 * from the server that the table does not hold yet. Runs on the sync thread, so the calls block.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String EXTRA_SYNC_GET_COMMENT = "com.dallezo.main.EXTRA_SYNC_GET_COMMENT";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        try {
            sendPendingComments(provider, syncResult);
            if (extras.getBoolean(EXTRA_SYNC_GET_COMMENT)) {
                fetchComments(extras.getInt("trip_id"), extras.getInt("quote_id"), provider, syncResult);
            }
        } catch (RemoteException | OperationApplicationException e) {
            syncResult.databaseError = true;
        }
    }

    private void sendPendingComments(ContentProviderClient provider, SyncResult syncResult) throws RemoteException {
        // A comment still WAITING for its attachment's upload is sent once the upload marks it
        // PENDING. One that failed MAX_RETRY_COUNT times is left until it is retried by hand.
        String selection = "(status=? OR (title=? AND status<>?)) AND retry_count<?";
        String[] selectionArgs = new String[]{
                String.valueOf(TravellerContract.Status.PENDING.ordinal()),
                EditMessageFragment.CommentPreference.PREF_EDIT_INPUT_COMMENT.getPrefName(),
                String.valueOf(TravellerContract.Status.WAITING.ordinal()),
                String.valueOf(Comment.MAX_RETRY_COUNT)};
        List<Comment> pending = new ArrayList<>();
        Cursor cursor = provider.query(TravellerContract.CommentsContract.CONTENT_URI, null, selection,
                selectionArgs, "commentTime ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    pending.add(new Comment(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        for (Comment comment : pending) {
            ContentValues values = new ContentValues();
            try {
                Comment sent = new AddCommentRequest(comment).execute().toBlocking().first();
                values.put("comment_id", Integer.parseInt(sent.id));
                values.put("status", TravellerContract.Status.SENT.ordinal());
                values.putNull("title");
                values.put("retry_count", 0);
                syncResult.stats.numUpdates++;
            } catch (RuntimeException e) {
                values.put("retry_count", comment.retryCount + 1);
                countFailure(e, syncResult);
            }
            provider.update(TravellerContract.CommentsContract.buildUri(String.valueOf(comment._id)), values, null, null);
        }
    }

    private void fetchComments(int tripId, int quoteId, ContentProviderClient provider, SyncResult syncResult)
            throws RemoteException, OperationApplicationException {
        Comment.List comments;
        try {
            comments = new CommentsRequest(tripId, quoteId).execute().toBlocking().first();
        } catch (RuntimeException e) {
            countFailure(e, syncResult);
            return;
        }

        // A comment sent or received live (while the agent was online) has no server id on the
        // device: its time and text tell the server's copy of it.
        Set<String> stored = new HashSet<>();
        Cursor cursor = provider.query(TravellerContract.CommentsContract.CONTENT_URI,
                new String[]{"comment_id", "commentTime", "commentText"},
                "commentable_id=?", new String[]{String.valueOf(quoteId)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    stored.add(cursor.getString(0));
                    stored.add(cursor.getLong(1) + " " + cursor.getString(2));
                }
            } finally {
                cursor.close();
            }
        }

        ArrayList<ContentProviderOperation> inserts = new ArrayList<>();
        for (Comment comment : comments) {
            if (!stored.contains(comment.id)
                    && !stored.contains(DateTimeUtils.parseIsoDate(comment.createdAt) + " " + comment.comment)) {
                inserts.add(ContentProviderOperation.newInsert(TravellerContract.CommentsContract.CONTENT_URI)
                        .withValues(comment.getContentValues(tripId)).build());
            }
        }
        if (!inserts.isEmpty()) {
            provider.applyBatch(inserts);
            syncResult.stats.numInserts += inserts.size();
        }
    }

    // A refused session is an auth problem the user has to solve by signing in; anything else
    // (no network, server error) is worth retrying later.
    private static void countFailure(RuntimeException e, SyncResult syncResult) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        if (cause instanceof HttpException && ((HttpException) cause).code() == 401) {
            syncResult.stats.numAuthExceptions++;
        } else {
            syncResult.stats.numIoExceptions++;
        }
    }
}
