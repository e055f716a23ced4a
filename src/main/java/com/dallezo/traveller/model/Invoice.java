/*
 * Gson model of an invoice and its vouchers, where a Voucher can also be read from and written to
 * a local database row through a Cursor and ContentValues that use matching column names.
 */
package com.dallezo.traveller.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Invoice {
    @Expose
    public int id;

    @Expose
    public List<Voucher> vouchers;

    public static class Voucher {
        /**
         * Values for status; MAX_RETRY_COUNT sits beside them as a separate limit.
         */
        public static final int ACCEPTED = 0;
        public static final int REJECTED = 1;
        public static final int NO_ACTION = 2;
        public static final int MAX_RETRY_COUNT = 3;

        @Expose
        public int id;
        @Expose
        @SerializedName("doc_url")
        public String docRemoteUri;
        @Expose
        public String fileUri;
        @Expose
        @SerializedName("download_id")
        public long downloadId;
        @Expose
        @SerializedName("doc_file_name")
        public String docFileName;
        @Expose
        @SerializedName("created_at")
        public String createdAt;
        @Expose
        @SerializedName("updated_at")
        public String updatedAt;

        @Expose
        @SerializedName("voucher_type")
        public String voucherType;

        public int retryCount;

        //0 - accepted, 1 - rejected, 2 - no action
        public int status = NO_ACTION;

        public Voucher() {
        }

        /**
         * Only six fields come from the row; status keeps NO_ACTION from its initializer, and
         * createdAt, docFileName and voucherType stay null.
         */
        public Voucher(Cursor cursor) {
            id = cursor.getInt(cursor.getColumnIndex("item_id"));
            downloadId = cursor.getInt(cursor.getColumnIndex("download_id"));
            docRemoteUri = cursor.getString(cursor.getColumnIndex("remote_url"));
            fileUri = cursor.getString(cursor.getColumnIndex("localPath"));
            updatedAt = cursor.getString(cursor.getColumnIndex("lastModified"));
            retryCount = cursor.getInt(cursor.getColumnIndex("retryCount"));
        }

        /**
         * The retry count and download id stored are the arguments, not this voucher's fields, and
         * every row is tagged with type VOUCHER.
         */
        public ContentValues toContentValues(int retryCount, int downloadId) {
            ContentValues cv = new ContentValues();
            cv.put("item_id", id);
            cv.put("lastModified", updatedAt);
            cv.put("remote_url", docRemoteUri);
            cv.put("localPath", fileUri);
            cv.put("retryCount", retryCount);
            cv.put("download_id", downloadId);
            cv.put("type", "VOUCHER");
            return cv;
        }

        @Override
        public boolean equals(Object o) {
            // Vouchers with the same id are equal whatever their other fields; hashCode returns
            // that id, keeping the two consistent for hash-based collections.
            return o != null && o instanceof Invoice.Voucher && id == ((Invoice.Voucher)o).id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    @Expose
    @SerializedName("discount_traveller")
    public int discountTraveller;

}
