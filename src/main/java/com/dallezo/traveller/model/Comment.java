/*
 * Models a trip comment that moves between three forms: JSON mapped by Gson, a local database row
 * read through Comment(Cursor) and written through getContentValues, and analytics attributes from
 * getTrackableAttributes. The database form holds at most one attachment. The cursor constructor
 * adds one only when an attachment name is present, and getContentValues stores only the first
 * entry of attachmentList. Role strings map to CommentBy through getRole, and delivery state is
 * kept in status and retryCount.
 */
package com.dallezo.traveller.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import unnamed.Trackable;
import unnamed.TravellerContract;

public class Comment implements Trackable,Analytics {

    /**
     * Retry limit constant; this class stores retryCount but does not compare it against this
     * value.
     */
    public static final int MAX_RETRY_COUNT = 3;
    public static final String ATTACHMENT_COMMENT = "Attachment uploaded...";

    /**
     * Role strings that getRole matches case-insensitively.
     */
    public enum CommentBy {
        SUPER_ADMIN("super_admin"),
        ADMIN("admin"),
        AGENT("agent"),
        TRAVELLER("traveller");

        String role;

        CommentBy(String role) {
            this.role = role;
        }

        public String getRole() {
            return role;
        }
    }

    public static class Attachment {

        @Expose
        @SerializedName(value = "a_id")
        public int id;

        @Expose
        @SerializedName(value = "local_url")
        public String localUrl;

        @Expose
        @SerializedName(value = "file")
        public String cloudUrl;

        @Expose
        @SerializedName(value = "file_name")
        public String fileName;

        @Expose
        @SerializedName(value = "type")
        public String mimeType = "";
    }

    /**
     * Walks CommentBy in declaration order and returns the first constant whose role equals the
     * argument, ignoring case. Anything unmatched, including null, falls back to TRAVELLER; for
     * example "Agent" gives AGENT and "guest" gives TRAVELLER.
     */
    public static CommentBy getRole(String role) {
        for( CommentBy comment : CommentBy.values()) {
            if( comment.getRole().equalsIgnoreCase(role) ) {
                return comment;
            }
        }

        return CommentBy.TRAVELLER;
    }

    /**
     * A concrete ArrayList<Comment> type lets Gson and Comment$List$$Parcelable handle a comment
     * list without a generic type token.
     */
    public static class List extends ArrayList<Comment> {
    }

    public int _id; // Primary Key for Database
    /**
     * Accepts either id or comment_id from JSON. It is kept as a String, so getContentValues
     * parses it to an int.
     */
    @SerializedName(value = "id",alternate = "comment_id")
    public String id;
    @SerializedName(value = "comment", alternate = "comment_text")
    public String comment;
    /**
     * Defaults to traveller; the cursor constructor overwrites it from the role column.
     */
    public String role = "traveller";
    @Expose
    @SerializedName(value = "user_id")
    public int userId;
    @Expose
    @SerializedName(value = "commentable_id")
    public int commentableId;
    @Expose
    @SerializedName(value = "commentable_type")
    public String commentableType;
    public String title;
    @Expose
    public String userName;
    @SerializedName(value = "email", alternate = "email_id")
    public String email;
    @SerializedName(value = "created_at")
    public String createdAt;
    public String displayTime;
    @SerializedName(value = "user_image_path")
    public String profilePic;
    public TravellerContract.Status status = TravellerContract.Status.SENT;
    public int retryCount;
    @Expose
    @SerializedName(value = "trip_id")
    public int tripId;
    public CommentBy commentBy = CommentBy.TRAVELLER;
    @Expose
    @SerializedName(value = "notification_sub_category")
    public String notificationSubCategory;

    @Expose
    @SerializedName(value = "attachments_attributes")
    public java.util.List<Attachment> attachmentList = new ArrayList<Attachment>(1);

    /**
     * The parcel readers build comments through this constructor, so the field initializers supply
     * their defaults.
     */
    public Comment() { }

    /**
     * To create a comment from DB row.
     * @param cur cursor positioned on a comment row
     */
    public Comment(Cursor cur) {
        this._id = cur.getInt(cur.getColumnIndex("_id"));
        this.userId = cur.getInt(cur.getColumnIndex("user_id"));
        this.commentableType = cur.getString(cur.getColumnIndex("commentable_type"));
        this.commentableId = cur.getInt(cur.getColumnIndex("commentable_id"));
        this.title = cur.getString(cur.getColumnIndex("title"));
        this.email = cur.getString(cur.getColumnIndex("email"));
        this.comment = cur.getString(cur.getColumnIndex("commentText"));
        // A single commentTime column yields both an ISO string for createdAt and a display string
        // for displayTime.
        this.createdAt = DateTimeUtils.formatIsoDate(cur.getLong(cur.getColumnIndex("commentTime")));
        this.displayTime = DateTimeUtils.formatLongDateTime(cur.getLong(cur.getColumnIndex("commentTime")));
        this.role = cur.getString(cur.getColumnIndex("role"));
        // The stored int is used as an index into Status.VALUES, so it must be a valid position in
        // that array.
        this.status = TravellerContract.Status.VALUES[cur.getInt(cur.getColumnIndex("status"))];
        this.tripId = cur.getInt(cur.getColumnIndex("trip_id"));
        this.retryCount = cur.getInt(cur.getColumnIndex("retry_count"));

        int attId = cur.getInt(cur.getColumnIndex("attachment_id"));
        String attMimetype = cur.getString(cur.getColumnIndex("attachment_mimetype"));
        String attName = cur.getString(cur.getColumnIndex("attachment_name"));
        String attLocalUrl = cur.getString(cur.getColumnIndex("attachment_local_url"));
        String attCloudUrl = cur.getString(cur.getColumnIndex("attachment_cloud_url"));

        // An attachment is rebuilt only if attachment_name is non-empty. Otherwise the other
        // attachment columns are ignored and attachmentList stays empty.
        if(!TextUtils.isEmpty(attName)) {
            Attachment attachment = new Attachment();

            attachment.id = attId;
            attachment.mimeType = attMimetype;
            attachment.fileName = attName;
            attachment.localUrl = attLocalUrl;
            attachment.cloudUrl = attCloudUrl;

            attachmentList.add(attachment);
        }
    }

    public boolean hasAttachment() {
        // The null check matters because parceling can restore attachmentList as null.
        return attachmentList != null && attachmentList.size() > 0;
    }

    /**
     * @param tripId trip the comment belongs to
     * @return content-values which we can directly insert into database
     */
    public ContentValues getContentValues(int tripId){
        ContentValues values = new ContentValues();
        int id = 0;
        try {
            // A null or non-numeric id leaves comment_id at 0: parseInt throws
            // NumberFormatException in both cases, and it is swallowed here.
            id = Integer.parseInt(this.id);
        } catch (NumberFormatException e) {
        }

        values.put("comment_id", id);
        values.put("commentText", comment);
        values.put("commentable_id", commentableId);
        values.put("commentable_type", commentableType);
        // createdAt is turned back into the long form that the cursor constructor reads from
        // commentTime.
        values.put("commentTime", DateTimeUtils.parseIsoDate(createdAt));
        values.put("title", title);
        values.put("user_id", userId);
        values.put("email", email);
        // Stores the tripId argument, not this.tripId.
        values.put("trip_id", tripId);
        values.put("role", role);


        // Only the first attachment fits the row's single set of attachment columns. With no
        // attachments, those columns are left out of values.
        if( attachmentList.size() > 0) {
            values.put("attachment_id", attachmentList.get(0).id);
            values.put("attachment_mimetype", attachmentList.get(0).mimeType);
            values.put("attachment_name", attachmentList.get(0).fileName);
            values.put("attachment_local_url", attachmentList.get(0).localUrl);
            values.put("attachment_cloud_url", attachmentList.get(0).cloudUrl);
        }
        return values;
    }

    @Override
    public Map<String, Object> getTrackableAttributes() {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("quote_id",commentableId);
        attributes.put("trip_id",tripId);
        // HasAttachment is Yes when attachmentList has any entry.
        attributes.put("HasAttachment", attachmentList.size() == 0 ? "No" : "Yes");
        return attributes;
    }
}
