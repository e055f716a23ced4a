package com.dallezo.traveller.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.ui.EditMessageFragment;

import java.util.List;

import unnamed.TravellerContract;

/**
 * Stores comments of the signed-in user in the Comments table, off the main thread. A comment
 * that still has to reach the server carries the title of
 * EditMessageFragment.CommentPreference.PREF_EDIT_INPUT_COMMENT, which the comment sync sends.
 */
public class CommentDBInsertAsync extends AsyncTask<List<Comment>, Void, Void> {

    private final String email;

    /**
     * @param email the signed-in user's email, stored on comments that do not name their author
     */
    public CommentDBInsertAsync(String email) {
        this.email = email;
    }

    @Override
    protected Void doInBackground(List<Comment>... commentLists) {
        ContentResolver resolver = TravellerApplication.getInstance().getContentResolver();
        for (List<Comment> comments : commentLists) {
            for (Comment comment : comments) {
                ContentValues values = comment.getContentValues(comment.tripId);
                if (TextUtils.isEmpty(comment.email)) {
                    values.put("email", email);
                }
                if (comment._id > 0) {
                    // An attachment's comment already has its row, stored before the upload. One
                    // published live is kept by the chat server, so the sync has nothing to send;
                    // otherwise the row's status is the upload's and the sync's to change.
                    if (!EditMessageFragment.CommentPreference.PREF_EDIT_INPUT_COMMENT.getPrefName().equals(comment.title)) {
                        values.put("status", TravellerContract.Status.SENT.ordinal());
                    }
                    resolver.update(TravellerContract.CommentsContract.getCommentUri(String.valueOf(comment._id)),
                            values, null, null);
                    continue;
                }
                values.put("status", comment.status.ordinal());
                resolver.insert(TravellerContract.CommentsContract.CONTENT_URI, values);
            }
        }
        return null;
    }
}
